package com.example.rczyclientapp.model;

/**
 * Posted by CameraPreviewActivity on confirm; CameraActivity then returns its photo and closes.
 */
public class CloseEvent {
}
