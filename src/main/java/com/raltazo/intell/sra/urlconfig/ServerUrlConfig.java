/*
 * Persists the server mode as one boolean, key "type" in the private preferences file
 * "server_type": true means online, false means test.
 */
package com.raltazo.intell.sra.urlconfig;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerUrlConfig {
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private static ServerUrlConfig instance;

    public ServerUrlConfig(Context context) {
        sp = context.getSharedPreferences("server_type", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * true ：线上模式， false ：测试模式
     *
     * @param is_online
     */
    public void setServerType(boolean is_online) {
        try {
            editor.putBoolean("type", is_online);
            // commit writes synchronously; an exception is only printed, and the value may then
            // not be stored.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true ：线上模式， false ：测试模式
     *
     * @return
     */
    public boolean getServerType() {
        boolean result = true;
        try {
            if (sp != null) {
                // With nothing saved yet, the mode reads as online (true).
                result = sp.getBoolean("type", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
