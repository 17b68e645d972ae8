package com.syvetec.dx2016.adapter;

/**
 * VideoFilesFragment only declares a field of this type; its list is shown by its own adapter.
 */
public class VideoListAdapter {
}
