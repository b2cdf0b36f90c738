package com.oblavan.base.components.imagezoom;

public interface TouchImageViewDelegate {
	void touchImageViewUpdated(); // the image matrix changed

	void unusedTouchMoveOffset(float x, float y); // the part of a drag that panning could not use

	void touchMoveOver(); // the finger lifted or the gesture was cancelled
}
