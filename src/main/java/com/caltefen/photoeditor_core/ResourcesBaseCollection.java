package com.caltefen.photoeditor_core;

import android.content.Context;

import com.caltefen.photoeditor_core.renderer.IPictureUpdater;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The Class ResourcesBaseCollection is the base class for collections of resources. It implements
 * {@link IResourcesBaseCollection} interface and contains their common methods.
 *
 * @param <Resources>
 *            the base type of the resources.
 *            The Class consists of the following parts:
 *            <ul>
 *            <li>fields;
 *            <li>constructor;
 *            <li>initialization block;
 *            <li>getters;
 *            </ul>
 *
 * @see IResourcesBaseCollection
 */
public abstract class ResourcesBaseCollection<Resources> implements IResourcesBaseCollection<Resources>{

	/**
	 * The collection of tools that is organized in the form LinkedHashMap with
	 * access using the keys of the tools and save the order of the tools.
	 */
	protected LinkedHashMap<Integer, Resources> m_resourcesArray;

	/**
	 * The collection of tools that is organized in the form LinkedHashMap with
	 * access using the names of the tools and save the order of the tools.
	 */
	protected LinkedHashMap<String, Resources> m_resourcesArrayByName;

	/** The picture updater, which contains the current processed image */
	protected IPictureUpdater m_updater;
	/** The application context. */
	protected Context mContext;


	// Initialization block - start --------------------------------------


	/**
	 * Initialization - the method of adding tools to the collection. This method
	 * needs to be overridden in subclasses to add real tools
	 */
	abstract protected void initialization();

	// Initialization block - finish --------------------------------------

	// Getters - start ---------------------------------------------------

	/**
	 * Gets the resource by ID - in the form of LinkedHashMap.
	 *
	 * @see IResourcesBaseCollection#getResourceByID(int)
	 */
	public Resources getResourceByID(int id) {
		// Returns null for an id that was never added.
		return m_resourcesArray.get(id);
	}

	/**
	 * Gets the resource by name - in the form of LinkedHashMap.
	 *
	 * @see IResourcesBaseCollection#getResourceByName(String)
	 */
	public Resources getResourceByName(String name) {
		return m_resourcesArrayByName.get(name);
	}

	/**
	 * Gets the resource by number.
	 *
	 * @see IResourcesBaseCollection#getResourceByNum(int)
	 */
	public Resources getResourceByNum(int n) {

		// Returns null past the end. A negative n skips the loop and also returns null.
		if ( n > m_resourcesArray.size() - 1) return null;

		Resources res = null;
		// Walks the id map in insertion order, so the cost grows with n. For n=0 it returns the
		// first resource added.
		Iterator<Integer> iterator = m_resourcesArray.keySet().iterator();
		int i = 0;
		while ( i <= n) {
			res = m_resourcesArray.get(iterator.next());
			i++;
		}
		return res;
	}

	/**
	 * Gets the resource collection count.
	 *
	 * @see IResourcesBaseCollection#getToolCount()
	 */
	public int getToolCount() {
		// Counts only the id map. The by-name map is sized independently.
		return m_resourcesArray.size();
	}

	// Getters - finish -----------------------------------------------------

	/**
	 * Instantiates a new tools collection. Initializes the hashmaps, that
	 * contain the collection of tools
	 *
	 * @param c
	 *            the application context
	 * @param g
	 *            the IPictureUpdater
	 */
	protected ResourcesBaseCollection(Context c, IPictureUpdater g) {
		m_updater = g;
		mContext = c;
		// Both maps must exist before initialization() runs, because subclasses fill them there.
		// initialization() runs inside this constructor, so a subclass's own field initializers
		// and constructor body have not run yet.
		m_resourcesArray = new LinkedHashMap<Integer, Resources>();
		m_resourcesArrayByName = new LinkedHashMap<String, Resources>();

		// call method of adding tools to the collection
		initialization();
	}

}
