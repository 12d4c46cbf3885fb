// Stand-in for the recipes web service (SOAP 1.1, http://recipes-service.example/deliciousrecipes.asmx),
// which can't be had here. It answers the five methods that the app calls from the data file beside
// it (recipes.xml), on the JDK's HTTP server at 127.0.0.1; the app reaches it through the JVM's
// http.proxyHost and http.proxyPort, with no change to its URLs. A wrong Password, an unknown method,
// recipe or picture is a SOAP Fault. The pictures are JPEGs of one colour per recipe and picture.
// Alone: java -cp target/classes recipesservice.RecipesService [port, 0 for any free one [data file]]
package recipesservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class RecipesService {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NAMESPACE = "http://recipes-service.example/";
	private static final String[] RECIPE_LEAVES = {"RecId", "Category", "Language", "RecipesName", "Complexity", "Servings",
			"PrepTime", "CookTime", "Time", "Calories", "Proteins", "Fats", "Carbohydrates", "Composition", "Publisher",
			"Programm", "Kitchen", "CreationDate", "LinkRecipe", "UpdateDate"};
	private static final int RECIPES_PER_ANSWER = 3;

	private final Element data;
	private final String password;
	private final HttpServer server;

	public RecipesService(int port, File dataFile, String password) throws Exception {
		this.data = parse(new FileInputStream(dataFile)).getDocumentElement();
		this.password = password;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/deliciousrecipes.asmx", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves until stopped; the password is the app's R.string.password, read from its resources. */
	public static void main(String[] args) throws Exception {
		String password = "";
		NodeList strings = parse(new FileInputStream("src/main/res/values/strings.xml")).getElementsByTagName("string");
		for (int i = 0; i < strings.getLength(); i++) {
			Element string = (Element) strings.item(i);
			if (string.getAttribute("name").equals("password")) password = string.getTextContent();
		}
		RecipesService service = new RecipesService(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				new File(args.length > 1 ? args[1] : "stubs/recipesservice/recipes.xml"), password);
		System.out.println("Recipes service at 127.0.0.1:" + service.port());
	}

	private void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			if (!exchange.getRequestMethod().equals("POST")) throw new IllegalArgumentException("Only POST is served");
			Element method = firstElement(parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild());
			Map<String, String> params = new HashMap<>();
			for (Element param = firstElement(method.getFirstChild()); param != null; param = firstElement(param.getNextSibling())) {
				params.put(param.getLocalName(), param.getTextContent());
			}
			if (!password.equals(params.get("Password"))) throw new IllegalArgumentException("Wrong password");
			String name = method.getLocalName();
			StringBuilder result = new StringBuilder();
			switch (name) {
				case "GetCountRecipes": countRecipes(params.get("Language"), result); break;
				case "GetCategoryGroups": categoryGroups(params.get("Language"), result); break;
				case "GetTheMaxRecipes": theMaxRecipes(params, result); break;
				case "GetImageMultiple": imageMultiple(recipe(params), result); break;
				case "GetImage": image(recipe(params), params.get("Type"), Integer.parseInt(params.get("iNumber")), result); break;
				default: throw new IllegalArgumentException("Unknown method " + name);
			}
			body = "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>" + result + "</" + name + "Result></" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** How many recipes the language has, their largest RecId and latest UpdateDate. */
	private void countRecipes(String language, StringBuilder result) {
		int maxRecId = 0;
		String maxUpdateDate = "";
		List<Element> recipes = recipes(language);
		for (Element recipe : recipes) {
			maxRecId = Math.max(maxRecId, Integer.parseInt(recipe.getAttribute("RecId")));
			if (recipe.getAttribute("UpdateDate").compareTo(maxUpdateDate) > 0) maxUpdateDate = recipe.getAttribute("UpdateDate");
		}
		leaf(result, "CountRecipes", recipes.size());
		leaf(result, "MaxRecId", maxRecId);
		leaf(result, "MaxUpdateDate", maxUpdateDate);
	}

	/** The language's groups, each with its order in its type, its id (place in the file) and how many recipes it holds. */
	private void categoryGroups(String language, StringBuilder result) {
		result.append("<DataGroups><diffgram><NewDataSet>");
		NodeList groups = data.getElementsByTagName("group");
		List<Element> recipes = recipes(language);
		Map<String, Integer> orders = new HashMap<>();
		for (int i = 0; i < groups.getLength(); i++) {
			Element group = (Element) groups.item(i);
			if (!((Element) group.getParentNode()).getAttribute("code").equals(language)) continue;
			String type = group.getAttribute("type");
			String value = group.getAttribute("value");
			int count = 0;
			for (Element recipe : recipes) {
				if (recipe.getAttribute(type.equals("kitchen") ? "Kitchen" : "Category").toLowerCase().contains(value.toLowerCase())) count++;
			}
			result.append("<Table>");
			leaf(result, "Type", type);
			leaf(result, "Value", value);
			leaf(result, "Language", language);
			leaf(result, "GroupOrder", orders.merge(type, 1, Integer::sum));
			leaf(result, "RecId", i + 1);
			leaf(result, "CountRecipes", count);
			leaf(result, "CreationDate", group.getAttribute("created"));
			result.append("</Table>");
		}
		result.append("</NewDataSet></diffgram></DataGroups>");
	}

	/** The next recipes after MaxRecId, by RecId, changed after MaxUpdateDate when it is given. */
	private void theMaxRecipes(Map<String, String> params, StringBuilder result) {
		String language = params.get("Language");
		int maxRecId = Integer.parseInt(params.get("MaxRecId"));
		String maxUpdateDate = params.getOrDefault("MaxUpdateDate", "");
		List<Element> recipes = new ArrayList<>();
		for (Element recipe : recipes(language)) {
			if (Integer.parseInt(recipe.getAttribute("RecId")) > maxRecId
					&& (maxUpdateDate.isEmpty() || recipe.getAttribute("UpdateDate").compareTo(maxUpdateDate) > 0)) recipes.add(recipe);
		}
		recipes.sort(Comparator.comparingInt(recipe -> Integer.parseInt(recipe.getAttribute("RecId"))));
		result.append("<DataRecipes><diffgram><NewDataSet>");
		for (Element recipe : recipes.subList(0, Math.min(RECIPES_PER_ANSWER, recipes.size()))) {
			result.append("<Table>");
			for (String name : RECIPE_LEAVES) {
				if (name.equals("Language")) leaf(result, name, language);
				else if (name.equals("Time")) leaf(result, name, Integer.parseInt(recipe.getAttribute("PrepTime")) + Integer.parseInt(recipe.getAttribute("CookTime")));
				else leaf(result, name, recipe.getAttribute(name));
			}
			List<Element> steps = steps(recipe);
			for (int n = 1; n <= steps.size(); n++) {
				result.append("<Preparation>");
				leaf(result, "RecId", recipe.getAttribute("RecId"));
				leaf(result, "Language", language);
				leaf(result, "NumberPrepar", n);
				leaf(result, "Preparation", steps.get(n - 1).getTextContent().trim());
				leaf(result, "CountInPrepar", 1); // each step is told in one part
				result.append("</Preparation>");
			}
			result.append("</Table>");
		}
		result.append("</NewDataSet></diffgram></DataRecipes>");
	}

	/** All pictures of a recipe: main and chef with Number 0, and one for each preparation step. */
	private void imageMultiple(Element recipe, StringBuilder result) throws IOException {
		result.append("<Image>");
		int steps = steps(recipe).size();
		for (int n = -1; n <= steps; n++) {
			String name = n == -1 ? "main" : n == 0 ? "chef" : "prepar";
			result.append("<Picture>");
			leaf(result, "Name", name);
			leaf(result, "Number", Math.max(n, 0));
			leaf(result, "Image", jpeg(recipe, name, Math.max(n, 0)));
			result.append("</Picture>");
		}
		result.append("</Image>");
	}

	private void image(Element recipe, String type, int number, StringBuilder result) throws IOException {
		boolean known = type.equals("prepar") ? number >= 1 && number <= steps(recipe).size() : (type.equals("main") || type.equals("chef")) && number == 0;
		if (!known) throw new IllegalArgumentException("Unknown picture " + type + " " + number);
		leaf(result, "Image", jpeg(recipe, type, number));
	}

	/** A small JPEG of one colour, which the recipe, the picture's name and number choose. */
	private static String jpeg(Element recipe, String name, int number) throws IOException {
		String key = ((Element) recipe.getParentNode()).getAttribute("code") + recipe.getAttribute("RecId") + name + number;
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.getHSBColor(((key.hashCode() * 0x9E3779B9) >>> 8) / 16777216f, 0.6f, 0.85f)); // keys one letter apart get far hues
		graphics.fillRect(0, 0, 64, 48);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private Element recipe(Map<String, String> params) {
		for (Element recipe : recipes(params.get("Language"))) {
			if (recipe.getAttribute("RecId").equals(params.get("RecId"))) return recipe;
		}
		throw new IllegalArgumentException("Unknown recipe " + params.get("RecId") + " in " + params.get("Language"));
	}

	private List<Element> recipes(String language) {
		List<Element> recipes = new ArrayList<>();
		NodeList all = data.getElementsByTagName("recipe");
		for (int i = 0; i < all.getLength(); i++) {
			Element recipe = (Element) all.item(i);
			if (((Element) recipe.getParentNode()).getAttribute("code").equals(language)) recipes.add(recipe);
		}
		return recipes;
	}

	private static List<Element> steps(Element recipe) {
		List<Element> steps = new ArrayList<>();
		for (Element step = firstElement(recipe.getFirstChild()); step != null; step = firstElement(step.getNextSibling())) steps.add(step);
		return steps;
	}

	private static void leaf(StringBuilder xml, String name, Object value) {
		xml.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element firstElement(Node node) {
		while (node != null && !(node instanceof Element)) node = node.getNextSibling();
		return (Element) node;
	}

	private static Document parse(InputStream in) throws IOException {
		try (InputStream input = in) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(input);
		} catch (SAXException | ParserConfigurationException e) {
			throw new IOException(e);
		}
	}
}
