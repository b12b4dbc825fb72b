/*
 * Plays one video stream full screen. onCreate takes the stream from the "url" extra, or keeps the
 * built-in default, shows a buffering dialog, and gives the parsed URI and a MediaController to a
 * VideoView that it finds by resource name. Listeners on that VideoView then start playback and
 * close the activity when the video ends or fails.
 */
package com.melvivex.vpl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoViewActivity extends Activity{

	VideoView videoview;
	String VideoURL = "https://video.example/howtoplay/htpMedium/prog_index.m3u8";
    ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        // The layout and view ids are looked up by name at run time rather than through R, so
        // resources named videoview_main and VideoView must exist in the running package.
        setContentView(getResources().getIdentifier("videoview_main", "layout", getPackageName()));
 
        // Keep the default URL when the caller passes none
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            VideoURL = url;
        }
        
        videoview = findViewById(getResources().getIdentifier("VideoView", "id", getPackageName()));
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Buffering...");
        pDialog.show();
        try 
        {
            MediaController mediacontroller = new MediaController(this);
            // Anchoring to the VideoView places the playback controls over it.
            mediacontroller.setAnchorView(videoview);
 
            Uri video = Uri.parse(VideoURL);
            
            videoview.setMediaController(mediacontroller);
            videoview.setVideoURI(video);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
 
        videoview.requestFocus();
        // The buffering dialog stays up until preparation ends or fails. The completion listener
        // is attached only once playback starts, and finishing the activity returns to the caller.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
 
            public void onPrepared(MediaPlayer mp) {
                pDialog.dismiss();
                videoview.start();
                videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                	
                	@Override
                	public void onCompletion(MediaPlayer mp) {
                		Log.i("Unity", "video is ended");
                		CloseActivity();
                	}
				});
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                pDialog.dismiss();
                CloseActivity();
                // Handled here, so VideoView shows no error dialog of its own.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Also dismissed here, so the dialog closes even when the activity is destroyed before
        // preparation finishes.
        pDialog.dismiss();
        super.onDestroy();
    }
    
    /**
     * The single exit point used by both the completion and the error listener.
     */
    void CloseActivity()
    {
    	finish();
    }
}
