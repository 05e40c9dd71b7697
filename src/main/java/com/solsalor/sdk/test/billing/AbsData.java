/*
 * Keeps records grouped first by ItemType and then by item id, saved to the file named by
 * fileName; subclasses say how to read a record's type and id. The constructor restores the saved
 * map. Each change (add, addAll, populateWith) updates the map in memory and then calls persist,
 * which writes the whole map on a background thread. The public readers and changers lock the
 * instance, and the writer thread takes the same lock, so a write never mixes with a change. A
 * record whose type and id are already present replaces the old one.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.ItemType;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

abstract class AbsData<DATA_TYPE> implements IData<DATA_TYPE> {

	final String description;
	final Context context;
	final String fileName;
	/**
	 * Stays null until something is restored or added; the readers treat null as "nothing stored".
	 */
	HashMap<ItemType, Map<String, DATA_TYPE>> data;

	public AbsData(Context context, String fileName, String description) {
		this.context = context;
		this.fileName = fileName;
		this.description = description;

		// Runs in the constructor, so the saved map is in place before the first read; if no file
		// exists yet, data stays null.
		restore();
	}

	private synchronized void addToData(DATA_TYPE dataType) {

		ItemType itemType = getItemType(dataType);
		String id = getItemId(dataType);

		if (data == null)
			data = new HashMap<ItemType, Map<String, DATA_TYPE>>();

		// Each type gets its own inner map the first time a record of that type arrives.
		if (!data.containsKey(itemType)) {
			data.put(itemType, new HashMap<String, DATA_TYPE>());
		}

		data.get(itemType).put(id, dataType);
		persist();
	}

	@Override
	public synchronized void add(DATA_TYPE dataType) {
		if (dataType == null)
			return;
		addToData(dataType);
		persist();
	}

	@Override
	public synchronized void addAll(Collection<DATA_TYPE> dataTypes) {
		if (dataTypes == null)
			return;
		for (DATA_TYPE purchase : dataTypes) {
			addToData(purchase);
		}
		persist();
	}

	@Override
	public synchronized DATA_TYPE get(ItemType itemType, String itemId) {
		Map<String, DATA_TYPE> all = getAll(itemType);
		// Gives null when the type has no inner map or when the id is absent from it.
		return all != null ? all.get(itemId) : null;
	}

	@Override
	public synchronized Map<String, DATA_TYPE> getAll(ItemType itemType) {
		// Hands back the inner map itself, so the caller sees records added later.
		return data != null ? data.get(itemType) : null;
	}

	abstract String getItemId(DATA_TYPE dataType);

	abstract ItemType getItemType(DATA_TYPE dataType);

	void persist() {
		if (data == null)
			return;

		// Writes on a new thread, holding the lock while it serializes, so each write holds the
		// data as it is then and no change lands midway.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (AbsData.this) {
						// Serializes the whole two-level map, not only the record that changed.
						Utils.persistObject(context, fileName, data);
					}
				} catch (Exception e) {
					FSdkTestLog.error("Unable to write " + description + " to memory!", e);
				}
			}
		}).start();
	}

	public synchronized void populateWith(Map<ItemType, Map<String, DATA_TYPE>> dataTypes) {
		if (data == null)
			data = new HashMap<ItemType, Map<String, DATA_TYPE>>();
		// putAll swaps in whole inner maps instead of merging ids: existing {T: {a, b}} populated
		// with {T: {c}} becomes {T: {c}}.
		data.putAll(dataTypes);
		persist();
	}

	@SuppressWarnings("unchecked")
	void restore() {
		try {
			// The cast is unchecked; it matches only because persist writes this same map shape.
			data = (HashMap<ItemType, Map<String, DATA_TYPE>>) Utils.readObject(context, fileName);

		} catch (FileNotFoundException e) {
			// nothing stored yet, no need to log.
		} catch (Exception e) {
			FSdkTestLog.error("Failed to read " + description + " from memory!", e);
		}
	}

	@Override
	public String toString() {
		// Lists every record across all types, one per line; a missing or empty map prints
		// "{empty}".
		if (data == null || data.size() == 0)
			return "{empty}";
		StringBuilder sb = new StringBuilder();

		for (Map<String, DATA_TYPE> map : data.values()) {
			for (DATA_TYPE dataType : map.values()) {
				sb.append(dataType + "\n");
			}
		}

		return sb.toString();
	}
}
