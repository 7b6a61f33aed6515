/*
 * Persists the list of charge modes as a JSON array in SharedPreferences, and the current mode as
 * a separate JSON entry. Both are seeded from the bundled raw JSON resource whenever the stored
 * list is empty or "[]". findAll is the read path. save, update and delete each reload the whole
 * list through findAll, change it and write the full array back. Modes are matched by getId.
 * update does not rewrite the stored current mode, even when it edits that same mode.
 */
package com.ralnolia.bee.org.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralnolia.bee.ApplicationGate;
import com.ralnolia.bee.R;
import com.ralnolia.bee.entry.ChargeMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChargeModeTools {

	public static SharedPreferences getUserPreferencesStore() {
		return ApplicationGate.getApplication().getSharedPreferences(
				Globals.SharedPreferences + "-charge-mode",
				Context.MODE_PRIVATE);
	}

	public static void setData(String data) {
		// commit writes synchronously, so an immediately following getData or findAll sees the new
		// list.
		getUserPreferencesStore().edit().putString("CHARGE_MODE", data)
				.commit();
	}

	public static String getData() {
		return getUserPreferencesStore().getString("CHARGE_MODE", "");
	}

	public static void setCurrentMode(ChargeMode mode) {
		String data = new Gson().toJson(mode);
		getUserPreferencesStore().edit().putString("CHARGE_MODE_CURRENT", data)
				.commit();
	}
	
	
	public static void initialize() {
		String s = getData();
		// Seeds only when no list is stored; findSysAll also writes the default list, and its
		// first entry becomes the current mode.
		if (TextUtils.isEmpty(s) || s.equals("[]")) { // 从json中读取初始计费模式
			List<ChargeMode> list = findSysAll();
			if(list.size() > 0){
				setCurrentMode(list.get(0));
			}
		}
	}

	public static ChargeMode getCurrentMode() {
		ChargeMode mode = null;
		String data = getUserPreferencesStore().getString(
				"CHARGE_MODE_CURRENT", "");
		if (!TextUtils.isEmpty(data)) {
			// Returns null when no current mode has ever been saved.
			mode = new Gson().fromJson(data, ChargeMode.class);
		}
		return mode;
	}

	public static List<ChargeMode> findAll() {
		List<ChargeMode> list = new ArrayList<ChargeMode>();

		String s = getData();
		// An empty store reseeds from the raw resource and resets the current mode to the first
		// default, so a fully emptied list comes back as the defaults.
		if (TextUtils.isEmpty(s) || s.equals("[]")) { // 从json中读取初始计费模式
			list = findSysAll();
			if(list.size() > 0){
				setCurrentMode(list.get(0));
			}
		} else {
			Type charge = new TypeToken<List<ChargeMode>>() {
			}.getType();
			list = new Gson().fromJson(s, charge);
		}
		return list;
	}

	private static List<ChargeMode> findSysAll() {
		List<ChargeMode> list = new ArrayList<ChargeMode>();
		String json = getSystemMode();
		// The resource is parsed and re-serialised before storing, so the stored list is
		// ChargeMode JSON as Gson writes it; an empty or "[]" resource returns an empty list and
		// stores nothing.
		if (!TextUtils.isEmpty(json) && !json.equals("[]")) {
			Type charge = new TypeToken<List<ChargeMode>>() {
			}.getType();
			list = new Gson().fromJson(json, charge);
			Gson gson = new Gson();
			String str = gson.toJson(list);
			setData(str);
		}
		return list;
	}
	
	 private static  String getSystemMode() {
        try {
        	// Lines are joined with no separator, which JSON tolerates; any exception is logged
        	// and yields "", which findSysAll treats as having no defaults.
        	InputStreamReader inputReader = new InputStreamReader( ApplicationGate.getApplication().getResources().openRawResource(R.raw.ct) );
        	BufferedReader bufReader = new BufferedReader(inputReader);
        	String line="";
        	String result = "";
        	while((line = bufReader.readLine()) != null){
        		result += line; 
        	}
        	return result;
		} catch (Exception e) {
			e.printStackTrace();
		}  
        return "";
    }

	public static void save(ChargeMode mode) {
		List<ChargeMode> list = findAll();
		list.add(mode);
		Gson gson = new Gson();
		String str = gson.toJson(list);
		setData(str);
	}

	public static void update(ChargeMode mode) {
		List<ChargeMode> list = findAll();
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			ChargeMode cmode = list.get(i);
			// The first entry with the same id is replaced; an unknown id leaves storage
			// unchanged.
			if (mode.getId().equals(cmode.getId())) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			list.set(index, mode);
			Gson gson = new Gson();
			String str = gson.toJson(list);
			setData(str);
		}

	}

	public static void delete(ChargeMode mode) {
		List<ChargeMode> list = findAll();
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			ChargeMode cmode = list.get(i);
			if (mode.getId().equals(cmode.getId())) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			
			boolean flag = false;
			// Read before the list is rewritten, so the code can tell whether the deleted mode was
			// the current one.
			ChargeMode smode = getCurrentMode();
			
			list.remove(index);
			Gson gson = new Gson();
			String str = gson.toJson(list);
			setData(str);
			
			// Deleting the last mode writes "[]", then reseeds from the resource and makes the
			// first default current. Otherwise the current mode changes only if it was the one
			// deleted. Example: list [A, B] with A current; deleting A leaves [B], and B becomes
			// current.
			if(list.size() == 0){
				flag = true;
				list = findSysAll();
			}else{
				if(smode.getId().equals(mode.getId())){
					flag = true;
				}
			}
			
			if(flag == true){
				setCurrentMode(list.get(0));
			}
		}
	}
}
