// Stand-in for the device's display and GLSurfaceView's render thread: it calls a renderer on FakeGL.
package gles;

import android.opengl.GLSurfaceView;

/**
 * A 480x320 landscape screen. The surface is created and sized once, here; each frame then
 * clears the recorded calls and draws.
 */
public class Display {

	private static final int WIDTH = 480, HEIGHT = 320;

	public final FakeGL gl = new FakeGL();

	private final GLSurfaceView.Renderer renderer;

	public Display(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		// onSurfaceCreated gets a null EGLConfig here, whereas GLSurfaceView passes the config it
		// chose.
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, WIDTH, HEIGHT);
	}

	/** Draws the given number of frames; gl.calls then holds the last frame's calls. */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			gl.calls.clear();
			renderer.onDrawFrame(gl.gl);
		}
	}
}
