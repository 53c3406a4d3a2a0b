package com.MITEZA.Viewer;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Test shadow: Robolectric's SurfaceView holder has no Surface; this one hands out a valid one. */
@Implements(SurfaceView.class)
public class PlayableSurfaceShadow extends ShadowSurfaceView {
	private final SurfaceHolder mHolder = new FakeSurfaceHolder() {
		private final Surface mSurface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};

		@Override
		public Surface getSurface() {
			return mSurface;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}
}
