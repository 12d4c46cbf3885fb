/*
 * Binds rows of a RecipesInfo list to item_recipe views for a RecyclerView. Each bind shows the
 * row's photo through the shared image loader when the row has a folder and the file exists,
 * otherwise a fixed picture, and shows the state icon only for a non-zero state. The adapter keeps
 * the caller's list itself rather than a copy, so the caller's changes appear once it notifies the
 * adapter.
 */
package com.seltarix.recipes.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltarix.recipes.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

// Строки списка рецептов: фото, название, время, отметка о новом рецепте и значок состояния
public class RecipesRecyclerAdapter extends RecyclerView.Adapter<RecipesRecyclerAdapter.ViewHolder> {

	private final List<RecipesInfo> recipesInfoList;

	public RecipesRecyclerAdapter(List<RecipesInfo> recipesInfoList) {
		this.recipesInfoList = recipesInfoList;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivPhoto, ivState;
		TextView tvName, tvInfo, tvNew;

		ViewHolder(View view) {
			super(view);
			ivPhoto = view.findViewById(R.id.iivPhotoRecipe);
			ivState = view.findViewById(R.id.iivStateRecipe);
			tvName = view.findViewById(R.id.itvNameRecipe);
			tvInfo = view.findViewById(R.id.itvInfoRecipe);
			tvNew = view.findViewById(R.id.itvNewRecipe);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		RecipesInfo recipesInfo = recipesInfoList.get(position);

		File file = new File(recipesInfo.getFolder() + "/" + recipesInfo.getFile());
		if (recipesInfo.getFolder().length() > 0 && file.exists()) {
			ImageLoader.getInstance().displayImage("file://" + file.getPath(), holder.ivPhoto);
		} else {
			// Row views are reused, so a pending load into this view is cancelled first; otherwise
			// a late photo of an earlier row could replace the fixed picture.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivPhoto);
			holder.ivPhoto.setImageResource(R.drawable.cook_with_love);
		}

		holder.tvName.setText(recipesInfo.getNameRecipes());
		holder.tvInfo.setText(recipesInfo.getInfoRecipes());
		holder.tvNew.setText(recipesInfo.getNewText());

		// The state is a drawable id; 0 hides the icon and frees its space.
		if (recipesInfo.getState() != 0) {
			holder.ivState.setImageResource(recipesInfo.getState());
			holder.ivState.setVisibility(View.VISIBLE);
		} else {
			holder.ivState.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return recipesInfoList.size();
	}
}
