/*
 * Walks the app's startup chain under Robolectric. It launches the first activity, then keeps
 * taking the next started intent and starting it, until nextIntent throws AssertionError because
 * nothing more was started. Intents with no component point outside the app and are only printed.
 * Each activity that starts goes to show, which lays out its window at 720x1280, draws it into a
 * bitmap and writes a PNG named after the activity class.
 */
package com.brinonia.myblood;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does (README: mvn test -Dtest=LaunchApp): MyBloodApp, then the launcher
 * ActivitySplash, then wherever it routes. Prints each activity and saves its screen under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {

    @Test
    public void startApp() throws Exception {
        show(launch());
        while (true) {
            Intent intent;
            try {
                intent = nextIntent();
            } catch (AssertionError noneStarted) {
                // Running out of started intents ends the test normally instead of failing it.
                return;
            }
            if (intent.getComponent() == null) {
                System.out.println("Outside the app: " + intent);
            } else {
                show(start(intent));
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named by the activity's simple class name, so a second visit to the same
        // activity overwrites its earlier screenshot.
        File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
