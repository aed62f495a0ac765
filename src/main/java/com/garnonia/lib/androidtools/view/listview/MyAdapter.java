/*
 * List adapter whose rows are built from a view-holder class named by a string and filled by a
 * pluggable ItemConstructor. getView creates the holder by reflection only when no recycled view
 * is given, stores the holder as the row's tag, and on every call resets it with recover before
 * binding the entity at that position. The entity list comes either from setEntities or from an
 * EntitiesPopulator.
 */
package com.garnonia.lib.androidtools.view.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnonia.lib.androidtools.tool.StringTool;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	/**
	 * 在ViewHolder对象里为view及其子view绑定数据。
	 */
	public abstract static class ItemConstructor {
		public abstract void construct(ViewHolder viewHolder, Object entity);
		public void onOrientationChange() {}
	}
	public abstract static class ViewHolder {
		protected View root;
		public View getRoot() {
			return root;
		}
		/**
		 * Called only by getView right after instantiation; the root view set here becomes the row
		 * and carries the holder as its tag.
		 */
		private void construct() {
			root = onConstruct();
		}
		/**
		 * 用于构建view描述对象。
		 * 包括：通过view id检索到子view对象，并记录下该检索到的子view对象
		 *  这样就可以执行绑定操作。
		 */
		protected abstract View onConstruct();
		public void hide(){}
		public void recover(){}
	}
	/**
	 * Supplies the entity list: get returns the current list, and populate builds it, with force
	 * passed through to the subclass.
	 */
	public static abstract class EntitiesPopulator {
		public abstract List<Object> get();
		public abstract List<Object> populate(boolean force);
		public List<Object> populate() {
			return populate(false);
		}
		/**
		 * Returns -1 for a null entity, a null list, or an entity that is not in the list.
		 */
		public int indexOf(Object entity) {
			int ret = -1;
			if (entity != null) {
				List<Object> list = get();
				if(list != null) {
					ret = list.indexOf(entity);
				}
			}
			return ret;
		}
		public int size() {
			int ret = 0;
			List<Object> list = get();
			if(list != null) {
				ret = list.size();
			}
			return ret;
		}
	}
	private List<Object> entities;
	private String holderClz;
	private ItemConstructor itemConstructor;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root = convertView;
		try {
			if (root == null) {
				if (StringTool.isNull(holderClz)) {
					return null;
				}
				// The holder class must have a public no-argument constructor; any reflection or
				// cast failure is caught below and the method returns root, which is still null.
				ViewHolder holder = (ViewHolder) Class.forName(holderClz).newInstance();
				holder.construct();
				root = holder.root;
				root.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) root.getTag();
			// recover runs before binding, so a recycled row can undo any hide from its previous
			// use.
			holder.recover();
			if (itemConstructor != null) {
				itemConstructor.construct(holder, entities.get(position));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return root;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public List<Object> getEntities() {
		return entities;
	}

	public void setEntities(List<Object> entities) {
		this.entities = entities;
	}

	public void setHolderClz(String holderClz) {
		this.holderClz = holderClz;
	}

	public void setItemConstructor(ItemConstructor itemConstructor) {
		this.itemConstructor = itemConstructor;
	}
	
	/**
	 * The populator is called with force false and its result replaces the current list.
	 */
	public void populateEntities(EntitiesPopulator populator) {
		entities = populator.populate();
	}
}
