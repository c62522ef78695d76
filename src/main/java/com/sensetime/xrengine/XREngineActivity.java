/*
 * Hosts the Unity player and hands it a scene to load. startSDK copies scene and connection
 * settings from a Bundle into the launch intent, and LoadScene packs the same keys into JSON and
 * sends them to the Unity object Launcher. mSceneLoaded gates that send, so only the first intent
 * after creation, or after showNativeActivity resets the flag, starts a scene. The static instance
 * field exposes the live activity between onCreate and onDestroy, and isSupportAR is a separate
 * check against keyword lists bundled in support.json.
 */
package com.sensetime.xrengine;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import device.support.model.SupportConfig;
import device.support.model.SupportGroup;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class XREngineActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no activity is alive.
     */
    public static XREngineActivity instance;
    /**
     * True once LoadScene has sent a scene; further intents load nothing until showNativeActivity
     * sets it back to false.
     */
    public boolean mSceneLoaded = false;
    public String mScene;

    /**
     * Reads the bundled support.json and checks Build.MODEL, Build.BRAND and Build.DEVICE against
     * its model, brand and device keyword lists. The match is case-insensitive and by substring,
     * so the keyword "pro" matches the model "Mate 40 Pro".
     * Returns false when the asset cannot be read.
     */
    public static boolean isSupportAR(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open("support.json");

            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();

            // Decodes the bytes with the platform default charset.
            String json = new String(buffer);
            SupportConfig supportConfig = SupportConfig.fromJson(json);

            String buildModel = Build.MODEL;

            // The device is supported if its model name contains any listed keyword
            for (SupportGroup group: supportConfig.modelGroups.groups) {
                for (final String keyword: group.keywords) {
                    if (buildModel.toLowerCase().contains(keyword.toLowerCase())) {
                        return true;
                    }
                }
            }

            // Brands are checked only after no model keyword matched, and devices only after no
            // brand keyword matched; the first hit returns true.
            for (SupportGroup group: supportConfig.brandGroups.groups) {
                for (final String keyword: group.keywords) {
                    if (Build.BRAND.toLowerCase().contains(keyword.toLowerCase())) {
                        return true;
                    }
                }
            }

            for (SupportGroup group: supportConfig.deviceGroups.groups) {
                for (final String keyword: group.keywords) {
                    if (Build.DEVICE.toLowerCase().contains(keyword.toLowerCase())) {
                        return true;
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * bundle must be non-null; absent strings become empty and EnableSignature defaults to true.
     * The flags bring an already-running instance to the front, and that instance then receives
     * the extras in onNewIntent instead of onCreate.
     */
    public static void startSDK(Context context, Class activityClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("SceneType", bundle.getString("SceneType", ""));

        intent.putExtra("AppKey", bundle.getString("AppKey", ""));
        intent.putExtra("AppSecret", bundle.getString("AppSecret", ""));
        intent.putExtra("TenantId", bundle.getString("TenantId", ""));
        intent.putExtra("SiteId", bundle.getString("SiteId", ""));
        intent.putExtra("SiteModelId", bundle.getString("SiteModelId", ""));
        intent.putExtra("BaseURL", bundle.getString("BaseURL", ""));
        intent.putExtra("ApiVersion", bundle.getString("ApiVersion", ""));
        intent.putExtra("EnableSignature", bundle.getBoolean("EnableSignature", true));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        LoadScene(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        setIntent(intent);
        // Passes the intent on to the Unity player before the scene check; LoadScene does nothing
        // here while a scene is still loaded.
        mUnityPlayer.newIntent(intent);
        LoadScene(intent);
        setIntent(intent);
    }

    public void onXREngineBack()
    {
        onUnityPlayerUnloaded();
    }

    public void onXREngineQuit()
    {
        onUnityPlayerQuitted();
    }

    private void LoadScene(Intent intent)
    {
        if(!mSceneLoaded)
        {
            // The flag is set before the JSON is built, so a JSONException still leaves it true
            // and no message is sent.
            mSceneLoaded = true;
            mScene = intent.getStringExtra("SceneType");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("AppKey", intent.getStringExtra("AppKey"));
                jsonObject.put("AppSecret", intent.getStringExtra("AppSecret"));
                jsonObject.put("TenantId", intent.getStringExtra("TenantId"));
                jsonObject.put("SiteId", intent.getStringExtra("SiteId"));
                jsonObject.put("SiteModelId", intent.getStringExtra("SiteModelId"));
                jsonObject.put("BaseURL", intent.getStringExtra("BaseURL"));
                jsonObject.put("ApiVersion", intent.getStringExtra("ApiVersion"));
                jsonObject.put("EnableSignature", intent.getBooleanExtra("EnableSignature", true));
                jsonObject.put("SceneType", mScene);

                // Sends one JSON string with up to nine keys to the LoadScene method of the Unity
                // GameObject named Launcher. JSONObject.put with a null value drops the key, so an
                // extra missing from the intent is left out, while an intent from startSDK carries
                // every key, at least as an empty string.
                UnityPlayer.UnitySendMessage("Launcher", "LoadScene", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onXREngineUnload(){
        // Delegates to the Unity player's unload and leaves mSceneLoaded and mScene unchanged.
        mUnityPlayer.unload();
    }

    /**
     * Clears the loaded flag before telling Launcher to unload mScene, so the next intent
     * delivered to LoadScene starts a scene again.
     */
    public void showNativeActivity(String s){
        mSceneLoaded = false;
        UnityPlayer.UnitySendMessage("Launcher", "UnLoadScene", mScene);
    }

}
