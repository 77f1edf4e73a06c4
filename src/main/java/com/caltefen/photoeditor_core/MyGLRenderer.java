package com.caltefen.photoeditor_core;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//! A custom renderer

public class MyGLRenderer implements GLSurfaceView.Renderer
{
    /**
     * Null until onSurfaceCreated runs.
     */
    private Triangle mTriangle;     //!< A triangle shape

    //! Factory method for fetching a shader
    /**
        Load and compile a shader.
        
        @param type Enum representing which type of shader to generate
        @param shaderCode Actual GLSL code used to build the shader
        @return Shader created when the call executed successfully
     */
    public static int loadShader(int type, String shaderCode)
    {
      // Create a shader of the specified input type
      int shader = GLES20.glCreateShader(type);
  
      // Load the GLSL source code into the new shader
      GLES20.glShaderSource(shader, shaderCode);
  
      // Compile the shader
      GLES20.glCompileShader(shader);
  
      // Return the new shader object
      return shader;
    }
    
    //! Draws a frame
    public void onDrawFrame(GL10 unused) {
        // Redraw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        
        // GLSurfaceView calls onSurfaceCreated before the first onDrawFrame, so mTriangle is set
        // by this point.
        mTriangle.draw();
        
    }

    //! Called when the surface View gets changed
    /**
        Resizes the viewport to the new surface size.
     */
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // The viewport covers the whole surface and is reset after creation and on every size
        // change.
        GLES20.glViewport(0, 0, width, height);
    }

    //! Called when the Surface() is created
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Set the background frame color
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        
        // GL objects belong to the current context, so the triangle is rebuilt each time a new
        // surface and context are created.
        mTriangle = new Triangle();
    }

}
