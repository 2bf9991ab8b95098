/*
 * Runs an animated live wallpaper on GLWallpaperService. MyEngine copies the user's settings from
 * shared preferences into the outer fields, and it feeds page-scroll offsets and touch drags into
 * the shared motion fields. myRenderer first draws a flat textured background quad under an
 * orthographic projection. It then rebuilds a waving grid, whose heights come from func using the
 * chosen style, speed, amplitude, detail and stretch mode, and draws it in perspective with a
 * second texture. onSurfaceCreated loads the textures and background grid, and onSurfaceChanged
 * sets the GL state and then iready, which gates every onDrawFrame.
 */
package com.valritor.cubewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class CubeWallpaperActivity extends GLWallpaperService {

//---------------------------settings data	
    private float p_flgspeed=1.0f;
    private float p_flgamplitude=1.0f;
    /**
     * Grid steps per side, so the grid has (det+1)² vertices; Grid rejects 65536 or more, so the
     * largest accepted value is 254 (255² = 65025).
     */
    private int p_flgdet=24;
    /**
     * Wave formula chosen in func for values 1 to 5; any other value leaves only the parabola and
     * drag-ripple terms.
     */
    private int p_flgwavestyle=1;
    /**
     * ARGB shadow colour: its alpha blends the ambient light toward white, and an alpha of 0 turns
     * lighting off entirely.
     */
    private int p_scolor=0xFF5E5966;
    /**
     * 1 tapers heights to zero near the grid edges; 2 keeps the grid flat and shifts texture
     * coordinates by the height instead.
     */
    private int p_stretchstyle=0;
    /**
     * Read only when the surface is created, where it selects bigflag_true over bigflag.
     */
    private boolean p_lookdir=false;
    
    public static final String SHARED_PREFS_NAME="wallpsettings";
//---------------------------------------------
    
	@Override
	  public Engine onCreateEngine() {
	      return new MyEngine();
	  }
	 
	  @Override
	  public void onCreate() {
	      super.onCreate();
	  }
	 
	  @Override
	  public void onDestroy() {
	      super.onDestroy();
	  }

	class MyEngine extends GLEngine implements 
							    SharedPreferences.OnSharedPreferenceChangeListener {
		
            myRenderer renderer=new myRenderer();
            
	        public MyEngine() {
	            super();
	            setRenderer(renderer);
	            setRenderMode(1); // render continuously
	            setTouchEventsEnabled(true);
	            // Reading once here with a null key fills every setting before the first frame,
	            // because the listener only fires on later changes.
	            mPrefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
	            mPrefs.registerOnSharedPreferenceChangeListener(this);
	            onSharedPreferenceChanged(mPrefs,null);
	        }
	        
	        @Override
	        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	            // Each call reloads every setting whatever the key. Numbers are stored as strings
	            // and parsed, so a stored non-numeric string throws NumberFormatException here.
	            p_flgspeed=(float)Double.parseDouble(prefs.getString("sign_speed","1.0"));
	            p_flgdet=Integer.parseInt(prefs.getString("sign_dets","24"));
	            p_flgwavestyle=Integer.parseInt(prefs.getString("sign_style","1"));
	            p_stretchstyle=Integer.parseInt(prefs.getString("sign_stretchstyle","0"));
	            p_flgamplitude=(float)Double.parseDouble(prefs.getString("sign_ampl","1.0"));  
	            p_scolor=prefs.getInt("shadow_color",0xFF5E5966);
	            p_lookdir=prefs.getBoolean("sign_rightlook",false);
	         }
	        
	        private SharedPreferences mPrefs;

			@Override
	        public void onOffsetsChanged(float xOffset,float yOffset,float xOffsetStep,float yOffsetStep,int xPixelOffset,int yPixelOffset){
						// xOffset runs from 0 at the first home screen to 1 at the last; the
						// renderer eases ax toward this target.
						axv=xOffset;
			} 
			
			@Override
			public void onTouchEvent(MotionEvent event) { 
				if (event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					// The drag position becomes a phase for the ripple term in func. Setting axx
					// to 2 starts a countdown that drops by dt/1.5 per frame, so it lasts about 3
					// seconds, and during it axp grows.
					daxx=event.getX()/400.0f;
	                axx=2.0f;

				}
				super.onTouchEvent(event); 
			}
		    
			@Override
		    public void onDestroy() {
				super.onDestroy();
				// Unregistering stops preference edits from calling into an engine whose renderer
				// is about to be dropped.
				mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		        if(renderer!=null) {renderer.release();}
		        renderer=null;
		    }
		}
		
		  
		/**
		 * Throws a RuntimeException carrying the hex code of the first queued GL error, and
		 * returns quietly when no error is pending.
		 */
		static void checkGLError(GL gl) {
		        int error;
		        while ((error = ((GL10)gl).glGetError()) != GL10.GL_NO_ERROR) {
		            throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		        }
		}

		
		/**
		 * Measures seconds between successive deltatime calls from uptimeMillis, which does not
		 * advance in deep sleep; the first call measures from construction.
		 */
		private class myTimer{
	    	  private double lstTime;
	    	  public double lstdeltaTime;
	    	  public double curTime;
	    	  
	    	  public myTimer(){lstTime=(double)SystemClock.uptimeMillis()/1000;}
	    	  
	    	  public double deltatime(){ 
	  	        
	  	        curTime=(double)SystemClock.uptimeMillis()/1000;
	  	        double dt=curTime-lstTime; 
	  			lstTime=curTime;
	  			lstdeltaTime=dt;
	  			return dt;
	    	  }
	      }
		
		
		/**
		 * Lattice of w×h vertices held in direct native-order buffers for the GL pointer calls,
		 * and drawn as two triangles per cell with 16-bit indices.
		 */
		private static class Grid {
		   
					 private int mW;
		             private int mH;
		             private int mIndexCount;
		             private FloatBuffer mVertexBuffer;
		             private FloatBuffer mNormalBuffer;
		             private FloatBuffer mTexCoordBuffer;
		             private CharBuffer mIndexBuffer;

		             static final int FLOAT_SIZE = 4;
		             static final int CHAR_SIZE = 2;

		         public Grid( int w, int h) {
		        	   if (w < 0 || w >= 65536) {
		        	     throw new IllegalArgumentException("w");
		        	   }
		        	   if (h < 0 || h >= 65536) {
		        	     throw new IllegalArgumentException("h");
		        	   }
		        	   // Keeping w*h under 65536 lets every vertex index fit the
		        	   // char/unsigned-short index type that draw passes to glDrawElements.
		        	   if (w*h >= 65536) {
		        	     throw new IllegalArgumentException("w * h >= 65536");
		        	   }
		        	   
		        	   mW = w;
		        	   mH = h;
		        	   int size = w * h;
		             
		        	   
		             mVertexBuffer = ByteBuffer.allocateDirect(FLOAT_SIZE * 3 * size)
		                         .order(ByteOrder.nativeOrder())
		                         .asFloatBuffer();

		             mNormalBuffer = ByteBuffer.allocateDirect(FLOAT_SIZE * 3 * size)
		                         .order(ByteOrder.nativeOrder())
		                         .asFloatBuffer();
		             
		             mTexCoordBuffer = ByteBuffer.allocateDirect(FLOAT_SIZE * 2 * size)
		                         .order(ByteOrder.nativeOrder())
		                         .asFloatBuffer();

		        	   int quadW = mW - 1;
		        	   int quadH = mH - 1;
		        	   int quadCount = quadW * quadH;
		        	   // Example: 25×25 vertices give 24×24 = 576 quads and 3456 indices.
		        	   int indexCount = quadCount * 6;

		        	   mIndexCount=indexCount;
		        	   mIndexBuffer = ByteBuffer.allocateDirect(CHAR_SIZE * indexCount)
		        	     .order(ByteOrder.nativeOrder())
		        	     .asCharBuffer();

		        	   /*
		        	    * Initialize triangle list mesh.
		        	    *
		        	    *     [0]-----[  1] ...
		        	    *      |    /  |
		        	    *      |   /   |
		        	    *      |  /    |
		        	    *     [w]-----[w+1] ...
		        	    *      |       |
		        	    *
		        	    */
		        	   
		        	   {
		        	     int i = 0;
		        	     for (int y = 0; y < quadH; y++) {
		        	       for (int x = 0; x < quadW; x++) {
		        	         // a is the cell's top-left vertex, b its right neighbour, and c and d
		        	         // the pair below; the cell is drawn as triangles a,c,b and b,c,d.
		        	         // With w=3 the first cell is 0,1,3,4.
		        	         char a = (char) (y * mW + x);
		        	         char b = (char) (y * mW + x + 1);
		        	         char c = (char) ((y + 1) * mW + x);
		        	         char d = (char) ((y + 1) * mW + x + 1);

		        	         mIndexBuffer.put(i++, a);
		        	         mIndexBuffer.put(i++, c);
		        	         mIndexBuffer.put(i++, b);

		        	         mIndexBuffer.put(i++, b);
		        	         mIndexBuffer.put(i++, c);
		        	         mIndexBuffer.put(i++, d);
		        	       }
		        	     }
		        	   }
		         }

	          /**
	           * Writes one vertex with absolute puts at (j*mW+i) times 3 or 2, so the buffer
	           * positions never move and vertices can be set in any order.
	           */
	          public void set(int i, int j, float x, float y, float z,
	         float nx, float ny, float nz, float u, float v) {
	        	if (i < 0 || i >= mW) {
	        	     throw new IllegalArgumentException("i");
	        	   }
	        	   if (j < 0 || j >= mH) {
	        	     throw new IllegalArgumentException("j");
	        	   }
	        	   {
	        	     int index = (j * mW + i) * 3;
	        	     mVertexBuffer.put(index, x);
	        	     mVertexBuffer.put(index + 1, y);
	        	     mVertexBuffer.put(index + 2, z);
	        	   }
	        	   {
	        	     int index = (j * mW + i) * 3;
	        	     mNormalBuffer.put(index, nx);
	        	     mNormalBuffer.put(index + 1, ny);
	        	     mNormalBuffer.put(index + 2, nz);
	        	   }
	        	   {
	        	     int index = (j * mW + i) * 2;
	        	     mTexCoordBuffer.put(index, u);
	        	     mTexCoordBuffer.put(index + 1, v);
	        	   }
	        	 }

	        	 public void draw(GL10 gl) {
	        	   // Rewinding points each array at element 0. The client states these pointers
	        	   // need are enabled in onSurfaceChanged.
	        	   gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer.rewind());
	        	   gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormalBuffer.rewind());
	        	   gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer.rewind());
	        	   gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, 
	        	     GL10.GL_UNSIGNED_SHORT, mIndexBuffer.rewind());
	        	 }
	        	}

		
	  /**
	   * ax is the eased scroll position, axv its target from onOffsetsChanged, axp the ripple
	   * amplitude, axx the touch countdown, and ldaxx the eased copy of daxx.
	   */
	  private float ax;
	    private float axp;
	    private float axv;
	    private float axx;
	    private float daxx;
	    private float ldaxx;

	    private class myRenderer implements  Renderer {
			        
					/**
					 * False while the surface is being set up and while a frame is drawing, so a
					 * frame is skipped rather than drawn with half-ready state.
					 */
					private boolean iready;
			        public float ratio;
			        public int rw;
			        public int rh;
			        
					private Grid mGrid;
			        private Grid mGrid0;
			        private int mTextureID;
			        private int mTextureID0;
			        private myTimer TimerCnter;
			        private float timer;
			        
			        private boolean infirstTime=true;
			        private float[] diffuseComponent0={1.0f, 1.0f, 1.0f, 1.0f};
			        /**
			         * A w of 0 makes light 0 directional, shining along this vector instead of
			         * from a point.
			         */
			        private float[] lightPosition0={-10.0f, 5.0f, -5.0f, 0.f};   
			      
			        
			        	//life cycle
			        	public myRenderer(){
			              }
			        	
			        	public void release(){
			              }
			        
			          public void onDrawFrame(GL10 gl) {
			          
			        	 if(iready){
			        	  iready=false;
			        	  double dt=TimerCnter.deltatime();
			        	       
			        	        
			        	        timer+=dt;
			        	        // After a gap over half a second (such as on resume), the motion
			        	        // state snaps to its targets and the ripple clears, instead of
			        	        // easing across a large dt.
			        	        if(Math.abs(dt)>0.5){
			        	        	
			        	        	ax=axv;
			        	        	ldaxx=daxx;
			        	        	axp=0.0f;
			        	        }
			        	        else {
			        	        	// Each frame closes a 2*dt fraction of the gap; at 60 fps (dt
			        	        	// ≈ 0.0167) that is about 3.3 % per frame.
			        	        	ax=ax+(axv-ax)*(float)dt*2.0f;
			        	        	ldaxx=ldaxx+(daxx-ldaxx)*(float)dt*2.0f;
			        	        	axx-=dt/1.5;
			        	        	if(axx>0) axp=Math.min(0.7f, axp+(float)dt/1.5f);
			        	        	else axx=0.0f;
			        	        	// The factor min(0.999, 0.002/dt) is about 0.12 at 60 fps, so
			        	        	// the ripple fades within a few frames unless the touch
			        	        	// countdown keeps raising it.
			        	        	axp*=Math.min(0.999, 0.002/dt);
			        	        }
			   
			                  // setup
			                     gl.glDisable(GL10.GL_DEPTH_TEST);
			                     gl.glMatrixMode(GL10.GL_MODELVIEW);
			                     gl.glLoadIdentity();
			                     
			                     //shadow: ambient light is the shadow color blended toward white by its alpha
			                     
			                     float p_shadowalpha=Color.alpha(p_scolor)/255.0f;
			                     // Each ambient channel is colour*alpha + (1-alpha): alpha 255
			                     // gives the colour itself, and half alpha gives a shade halfway
			                     // to white.
			                     float[] aC={(Color.red(p_scolor)/255.0f)*p_shadowalpha+(1.0f-p_shadowalpha),
			                    		 	 (Color.green(p_scolor)/255.0f)*p_shadowalpha+(1.0f-p_shadowalpha),
			                    		 	 (Color.blue(p_scolor)/255.0f)*p_shadowalpha+(1.0f-p_shadowalpha),1.0f};
			                     
			                     if(p_shadowalpha>0){
			                     gl.glLightfv(GL10.GL_LIGHT0,
			                         GL10.GL_AMBIENT,aC,0);
			                     gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE,diffuseComponent0, 0);


			                     gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION,lightPosition0, 0); 


			                     gl.glEnable(GL10.GL_LIGHTING);
			                     gl.glEnable(GL10.GL_LIGHT0);
			                     }
			                     else
			                     {
			                    	 gl.glDisable(GL10.GL_LIGHTING);
			                    	 gl.glDisable(GL10.GL_LIGHT0); 
			                     }
			                    	 
			        	        gl.glMatrixMode(GL10.GL_PROJECTION);
			                     gl.glLoadIdentity();
			                     // The top/bottom pair flips y, so y=0 is at the top. The scale
			                     // then stretches the view along the longer axis: at ratio 0.5, x
			                     // doubles and only the left half of the 0..1 quad is visible.
			                     gl.glOrthof(0.0f,1.0f, 1.0f, 0.0f, -0.5f, 0.5f);
			                     if(ratio<1)gl.glScalef(1.0f/ratio, 1.0f, 1.0f);
			                     else gl.glScalef(1.0f, ratio, 1.0f);
			                     gl.glMatrixMode(GL10.GL_MODELVIEW);
			                     // Draw 0 Item //
			                     gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID0);
			        	        
			                     // Drawn without blending, so the background covers the whole
			                     // previous frame.
			                     gl.glDisable(GL10.GL_BLEND);
			        	        
			                     mGrid0.draw(gl);
			        	        
			                     gl.glMatrixMode(GL10.GL_PROJECTION);
			                     gl.glLoadIdentity();
			                     // Portrait uses ±ratio horizontally and ±1 vertically, and
			                     // landscape ±0.9 horizontally; the near plane is 1 and the far
			                     // plane 30.
			                     if(ratio<1)gl.glFrustumf(-ratio, ratio, -1, 1, 1, 30);
			                     else gl.glFrustumf(-0.9f, 0.9f, -0.9f/ratio, 0.9f/ratio, 1, 30);
			        	         gl.glMatrixMode(GL10.GL_MODELVIEW);
			        	  
			                     gl.glLoadIdentity(); 
			         
			                     // The camera sits at z=-2 looking toward the origin, facing the
			                     // grid that spans -2..2 in x and y.
			                     GLU.gluLookAt(gl, 0, 0, -2, 0, 0, 0,   0, 1, 0);
			        	        
			                     mGrid=null;
			                     // Rebuilding every frame samples func at the current timer and
			                     // settings, so a new detail, style or amplitude shows on the next
			                     // frame; each rebuild allocates fresh direct buffers.
			                     mGrid=generateFlatGrid(p_flgdet, p_flgdet);
			                     
			             	     gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
			             	     // Blending with the source alpha set in onSurfaceChanged lets
			             	     // transparent texture areas show the background.
			             	     gl.glEnable(GL10.GL_BLEND);
			                
			                     mGrid.draw(gl);
			        	   iready=true;  
			        	 }
			       }
			       
			       
			       // LOAD TEXTURE //
			       
			       public int LoadTexture(GL10 gl, int resid)
			       {
			           int[] textures = new int[1];
			         
			           //Get the texture from the Android resource directory

			           InputStream is = getResources().openRawResource(resid);
			           Bitmap bitmap;
			           try
			           {
			             
			               // The stream is closed in the finally block whether or not decoding
			               // throws.
			               bitmap = BitmapFactory.decodeStream(is);
			           }
			           finally 
			           {
			              
			               try
			               {
			                   is.close();
			               }
			               catch(IOException e)
			               {
			               }
			           }
			         
			           //Generate a texture holder
			           gl.glGenTextures(1, textures, 0);
			          
			           //Set Id
			           int texid = textures[0];
			           
			           gl.glBindTexture(GL10.GL_TEXTURE_2D, texid);
			           // Linear filtering in both directions smooths the texture as the wave
			           // scales it.
			           gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			           gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			          
			           //Set the wrap
			           gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			           // Clamping keeps texture coordinates outside 0..1 on the edge texels
			           // instead of wrapping.
			           gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			          
			           //Set env mode
			           gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			           
			           //Create a Texture
			           GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			      
			           //done, remove bitmap
			           bitmap.recycle();

			       return texid;
	    }
			       
			        
			          public void onSurfaceChanged(GL10 gl, int width, int height) {
			          rw=width;
			          rh=height;
			        	  iready=false;
			           // A zero height would divide by zero in the ratio; returning here leaves
			           // iready false, so frames are skipped.
			           if(height==0) return;   
			               // Snapping to the target keeps the grid from sliding in from its old
			               // scroll position after a resize.
			               ax=axv;
			        	   gl.glViewport(0, 0, width, height);
			               ratio = ((float)width ) / height;

			               gl.glEnable(GL10.GL_TEXTURE_2D);
			        	         
			               gl.glEnable(GL10.GL_BLEND);
			               gl.glEnable(GL10.GL_COLOR_MATERIAL);
			        	    
			               gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			        	      
			               // Grid.draw supplies vertex, normal and texture arrays, and these three
			               // client states must be on for them to be read.
			               gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			               gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			               gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);   
			               
			        	  iready=true;

			       }

			          public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			        	  iready=false;  
			        	  
			        	  // Only the first creation sets up the timer, the motion state, the
			        	  // background texture and the background grid. Later creations delete the
			        	  // old flag texture before loading it again, so a changed p_lookdir takes
			        	  // effect.
			        	  if(infirstTime)  {
			        		  TimerCnter=new myTimer();
			        		  timer=0.0f;
			        		  axv=0.0f;
			        	      ax=0.0f;
			        		  mTextureID0=LoadTexture(gl,R.drawable.back);
			        		  mGrid0=generateFlatGridBk(1,1);
			        		  infirstTime=false;
			        	   }
			        	      else 
			        	   { 
			        		  if(mTextureID>0) { int[] teArr={mTextureID}; gl.glDeleteTextures(1,teArr,0);}
			        	   }
			        	  
			        	  if(p_lookdir) mTextureID=LoadTexture(gl,R.drawable.bigflag_true);
			        	  else mTextureID=LoadTexture(gl,R.drawable.bigflag);

			       }
			     

			     
			      /**
			       * Height at grid point (x, y), with x and y in -2..2, at time t. It sums the
			       * style's wave, a parabola centred at x = 3.5 - 7*ax (3.5 at ax 0, 0 at ax 0.5,
			       * -3.5 at ax 1) and the drag ripple. It then applies the optional edge taper and
			       * multiplies by the amplitude.
			       */
			      private float func(int i,int j, float x, float y, float t){
			     
			    	      float d=0.0f;
			     
			     
			    	      if(p_flgwavestyle==1)
			    	      d=(float)( 
			    	             (Math.cos(4*x-5*t*p_flgspeed)+Math.sin(2*t*p_flgspeed+y))
			    	              )/5.0f;
			    	  
			    	      if(p_flgwavestyle==2)
			    	    	  d=(float)( 
				    	             (Math.cos( 3*(4+x)+1.5f*(4+(-y/1.5f))-5*t*p_flgspeed) +Math.sin(2*t*p_flgspeed+y))
				    	              )/5.0f;
			    	      
			    	      if(p_flgwavestyle==3)
			    	    	  d=(float)( 
				    	             (Math.cos( (4+x)*(2+y/2)*0.2f -3*t*p_flgspeed) +Math.sin((4+x)*(4+y)*0.7f +5*t*p_flgspeed))
				    	              )/5.0f;
			    	      
			    	      if(p_flgwavestyle==4)
			    	    	  d=(float)( 
			   	             	(Math.cos((4+x)*1.7f+(2+y/2)*2f -3*t*p_flgspeed) +Math.sin(4+x+(4+y)*1.7f +5*t*p_flgspeed))
			   	              )/5.0f;
			    	      
			    	      if(p_flgwavestyle==5)
			    	    	  d=(float)( 
				    	          (Math.pow(Math.cos((4+(-x))*(4+(-y/3))*0.7f -3*t*p_flgspeed),2) +Math.sin((4+x)*((4+y))*0.5f +5*t*p_flgspeed))
				    	              )/5.0f;

			    	      //add a parabolic displacement
			     
			    	      d+=(float)(Math.pow( Math.pow( (3.5f-ax*7.0f)-x,2)/20.0f , 0.9f )-0.2f)*1.3f/p_flgamplitude;
			    	      
			    	      d+=axp*(float)Math.cos(x+ 2*Math.sin(y) +6*t*p_flgspeed + ldaxx );
			     
			    	      //boundaries part (stretch x and y)
			    	     
			    	   if(p_stretchstyle==1)
			    	       {
			    		   // 0.95 - (x/2)^4 clamped at 0 gives 0.95 at the centre and 0 at x=±2,
			    		   // pinning the edges flat.
			    		   float v1=(float)Math.max(-(float)Math.pow(x/2.0,4.0)+0.95,0.0);
			    	       float v2=(float)Math.max(-(float)Math.pow(y/2.0,4.0)+0.95,0.0);
			    	       
			    	       d*=v1*v2;
			    	       
			    		   }
			    	      
			    	      d=p_flgamplitude*d;                 
			     return d;
			}
			     
		// background quad, x 0...1, y 0...1
		private Grid generateFlatGridBk( int uSteps, int vSteps) {
			   // Vertices span 0..1 with normal +z and texture coordinates equal to position, so
			   // one 1×1 call gives a single full-texture quad.
			   Grid grid = new Grid(uSteps + 1, vSteps + 1);
			   for (int j = 0; j <= vSteps; j++) {
			     for (int i = 0; i <= uSteps; i++) {
			    	 
			       float x = i / (float)uSteps;
			       float y = j / (float)vSteps;

			       float u = x;
			       float v = y;
			  
			       grid.set(i, j, x, y,0, 0, 0, 1, u, v);
			     }
			   }
			   return grid;
			 }
		
		  private Grid generateFlatGrid(int uSteps, int vSteps) {
			   Grid grid = new Grid(uSteps + 1, vSteps + 1);
			   // Vertex spacing across the 4-unit span; for example, detail 24 gives 4/24 ≈ 0.167.
			   float dx=4.0f/uSteps; 
			   float dy=4.0f/vSteps;
			   
			   for (int j = 0; j <= vSteps; j++) {
			     for (int i = 0; i <= uSteps; i++) {
			       // Maps i from 0..uSteps onto x from -2 to 2.
			       float x = (i/(float)uSteps-0.5f)*4.0f;
			       float y = (j/(float)vSteps-0.5f)*4.0f;

			       float z=func(i,j, x, y,timer);
			       
			       if (p_stretchstyle==2) z=z/100.0f;

			       //get derivatives 
			       float dzx=func(i,j,x,y,timer)-func(i,j,x-dx,y,timer);//i-1 j
			       float dzy=func(i,j,x,y,timer)-func(i,j,x,y-dy,timer);//i j-1
			       
			       
			       float nx; float ny; float nz;
			       
			       //  find a normal composing those
			       nx=dzx/dx;
			       ny=dzy/dy;
			       nz=1.0f;
			       
			       //normalize
			       float dd=(float)Math.sqrt(nx*nx+ny*ny+nz*nz);
			       
			       nx/=dd;
			       ny/=dd;
			       nz/=dd;
			       
			       
			       if (p_stretchstyle==2)
			    	   grid.set(i, j, x, y, 0.0f, nx, ny, nz, 1.0f-(x+z*10)/(4.0f)-0.5f, 1.0f-(y+z*2)/(4.0f)-0.5f);
			       else
			    	   grid.set(i, j, x, y, z, nx, ny, nz,1.0f- x/(4.0f)-0.5f,1.0f- y/(4.0f)-0.5f);
			       
			     }
			   }
			   return grid;
			 }
		    };


}
