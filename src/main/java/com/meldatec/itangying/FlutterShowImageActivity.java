/*
 * Hosts a Flutter view that shows a media file. onCreate reads a GridView.Filez from the value
 * intent extra and finishes when it is absent. getInitialRoute turns that file and every
 * GridView.Filez in Configuration.images into a query string on /showImageActivity.
 * configureFlutterEngine registers a ShowImageCallHandler for this activity under the show_image
 * name with the standard method codec.
 */
package com.meldatec.itangying;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.a0_2;

import channel.ShowImageCallHandler;

import codec.StandardMethodCodec;

import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.view.GridView;

import io.flutter.embedding.android.FlutterActivity;

import java.net.URLEncoder;

import engine.FlutterEngineHolder;

public class FlutterShowImageActivity extends FlutterActivity {
     public GridView.Filez initialFile;
     public static final int DEFAULT_INDEX = 0;
     /**
      * Null becomes an empty string and an encoding failure leaves the input unchanged; otherwise
      * spaces become + and / becomes %2F.
      */
     public static String encodeUrlComponent(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    @Override
    public final void configureFlutterEngine(@NonNull FlutterEngineHolder flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new a0_2(flutterEngine.executor.messenger, "com.meldatec.itangying/show_image", StandardMethodCodec.INSTANCE, 9).F(new ShowImageCallHandler(this));
    }
    @NonNull
    @Override
    public final String getInitialRoute() {
        StringBuilder path = new StringBuilder();
        path.append("/showImageActivity");
        path.append("?");
        // Without an initial file the route still ends in ?, and the first mediaFiles pair then
        // follows directly as ?&.
        if(initialFile != null) {
            path.append("initialPath");
            path.append("=");
            path.append(encodeUrlComponent(initialFile.path));
            path.append("&");
            path.append("initialName");
            path.append("=");
            path.append(encodeUrlComponent(initialFile.name));
            path.append("&");
            path.append("initialType");
            path.append("=");
            path.append(initialFile.type);
        }

        int index = 0;
        // index counts every entry, not only Filez ones, so for images [file, other, file] the
        // keys are mediaFiles[0] and mediaFiles[2]; the brackets are appended unencoded.
        for (Object item : Configuration.images) {
            if(item instanceof GridView.Filez) {
                GridView.Filez filez = (GridView.Filez) item;
                path.append("&");
                path.append("mediaFiles");
                path.append("[");
                path.append(index);
                path.append("]");
                path.append("[");
                path.append("path");
                path.append("]");
                path.append("=");
                path.append(encodeUrlComponent(filez.path));
                path.append("&");
                path.append("mediaFiles");
                path.append("[");
                path.append(index);
                path.append("]");
                path.append("[");
                path.append("name");
                path.append("]");
                path.append("=");
                path.append(encodeUrlComponent(filez.name));
                path.append("&");
                path.append("mediaFiles");
                path.append("[");
                path.append(index);
                path.append("]");
                path.append("[");
                path.append("type");
                path.append("]");
                path.append("=");
                // type is appended as is, without encodeUrlComponent.
                path.append(filez.type);
            }
            index++;
        }

        return path.toString();
    }
    @Override
    public final void onBackPressed() {
        // Back finishes the activity directly instead of passing the press to the Flutter side.
        finish();
    }
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialFile = getIntent().getParcelableExtra("value");
        // The activity finishes right away when no value extra was supplied.
        if(initialFile==null){
            finish();
        }
    }
}
