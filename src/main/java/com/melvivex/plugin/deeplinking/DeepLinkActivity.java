package com.melvivex.plugin.deeplinking;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity that a link opens: hands the link to Unity, which gets it once InitService
 * has set the target.
 */
public class DeepLinkActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Plugin.instance().SendToApp(getIntent().getDataString());
    }
}
