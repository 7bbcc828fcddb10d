/*
 * Saves four settings to the private SharedPreferences file UP_ZX and reads them back into a map
 * keyed by the names they were stored under.
 */
package com.mivalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferencesService {
    private Context context;

    public PreferencesService(Context context){
        this.context = context;
    }

    /**
     * 保存数据
     */
    public void saveSettingdata(boolean havevoice,boolean model,String angle ,String resolution) {
        // commit writes before returning, and the file name and keys must match those in
        // getSettingdata.
        SharedPreferences preferences = context.getSharedPreferences("UP_ZX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("havevoice", havevoice);
        editor.putBoolean("model",model);
        editor.putString("angle",angle);
        editor.putString("resolution",resolution);
        editor.commit();
    }

    /**
     * 获取数据
     */
    public Map<String, Object> getSettingdata() {
        // Keys never saved fall back to true, false, "30" and "VGA"; the map holds Boolean and
        // String values, so callers must cast.
        Map<String, Object> params = new HashMap<String, Object>();
        SharedPreferences preferences = context.getSharedPreferences("UP_ZX", Context.MODE_PRIVATE);
        params.put("havevoice", preferences.getBoolean("havevoice",true));
        params.put("model", preferences.getBoolean("model",false));
        params.put("angle", preferences.getString("angle","30"));
        params.put("resolution", preferences.getString("resolution","VGA"));
        return params;
    }

}
