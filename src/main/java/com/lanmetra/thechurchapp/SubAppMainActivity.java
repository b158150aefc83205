package com.lanmetra.thechurchapp;

/**
 * The main activity of an app opened inside the container app (MainActivity.startApp picks it for a sub-app).
 */
public class SubAppMainActivity extends MainActivity {
}
