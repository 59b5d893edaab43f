package org.zalremex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Random;

public class Wallpaper2 extends WallpaperService {

	
	private float offsetX = 0.0f;
	private int width = 0;
	private int height = 0;
	private int NumBolas = 30;
	private int velocidad = 10;
	private boolean movimiento = false; // (true/false) horizontal/vertical
	private boolean direccion = false;  // (true/false) derecha,abajo/izquierda,arriba
	private boolean lineal = false;    // (true/false) lineal/curva
	private boolean movaleatorio = false;
    
	 public static final String SHARED_PREFS_NAME="wallpaper2_settings";
	
	
  
    class Bolas{
    	
    	Paint pinta;      // para la variable bola
    	Bitmap bola;      // selección aleatoria de la bola
    	Random mRnd = new Random();           
    	int x=0;          // posición en eje x la bola
    	int y=0;          // posición en eje y de la bola
    	int vel;          // velocidad de la bola
        public Bolas(){
    		
        	     selecBola();      //selecciona una bola al azar
        	  
				if(movimiento){       //comprueba si la bola estara en 
					                  //movimiento horizontal/vertical   
        		      if(direccion){  // comprueba si la bola se movera 
                        //a la derecha/abajo/arriba/izquierda
						x=0-bola.getWidth();      //fuera de la pantalla
						y=mRnd.nextInt(height);  //al azar a lo largo del
						                         //eje y
						if(movaleatorio){
						    movRandom();     //movimiento aleatorio de la bola
						}else{
						    selVelocidad();   //específicar la velocidad bola
						}
						
					} else if(!direccion){
						
						x=width+bola.getWidth();  //fuera de la pantalla
						y=mRnd.nextInt(height);   //al azar a lo largo del
						                          //eje y
						if(movaleatorio){
						    movRandom();         //movimiento aleatorio de 
						                         //la bola
						}else{
						    selVelocidad();      //específicar la velocidad bola
						}
						
					} 
				} else if(!movimiento){
					
					if(direccion){
						y=0-bola.getHeight();     //fuera de la pantalla
						x=mRnd.nextInt(width*2);   //al azar a lo largo del eje x
						if(movaleatorio){
						    movRandom();          //movimiento aleatorio de la bola
						}else{
						    selVelocidad();       //específicar la velocidad bola
						}
					} else if(!direccion){
						
						y=height+bola.getHeight(); //fuera de la pantalla 
						// The start spans twice the width to match the wrap bounds used in
						// movimientoBolas.
						x=mRnd.nextInt(width*2);   //al azar a lo largo del eje x
						if(movaleatorio){
						    movRandom();           //movimiento aleatorio de la bola
						}else{
						    selVelocidad();        //específicar la velocidad bola
						}
					}
				}
   		
   	}   
        
   	public void draw(Canvas c){
   		movimientoBolas();                            //mueve las bolas
   	    if(lineal){                                   //recta
   	    	c.drawBitmap(bola,x+offsetX,y,pinta);     // mueve las bolas en recta
			   
		}else if(movimiento){                         // recta con curva
			
			// In horizontal sine mode the vertical offset follows x, so the ball waves up and down
			// as it crosses the screen.
			c.drawBitmap(bola,x+offsetX,Seno(x)+y,pinta);// mueve las bolas en curvas
			
		}else{                                        // ZAZigzag
			
			 // In vertical sine mode the horizontal offset follows y, which gives the zigzag.
			 c.drawBitmap(bola,Seno(y)+x+offsetX,y,pinta); // mueve las bolas en ZigZag
			
			
		}
   	}
     
   
   	public float Seno(float x){            // desplazamiento senoidal de amplitud 40
   		// The period is 2π*32, about 201 px, and the value stays in the range -40..40.
   		return (float)(40.0*Math.sin(x/32.0));
   	} 
    
   	public void haciaDerecha(){  // mueve la bola a la derecha lineal
   		x=0-bola.getWidth();
		y=mRnd.nextInt(height);
   	}
   	
	public void haciaIzquierda(){ // mueve la bola a la izquierda lineal
		x=width*2;
		y=mRnd.nextInt(height);
	}
	public void haciaArriba(){     // mueve la bola hacia arriba lineal
		y=0-bola.getHeight();
		x=mRnd.nextInt(width*2);
	}
	public void haciaAbajo(){        // mueve la bola hacia abajo lineal
		y=height;
		x=mRnd.nextInt(width*2);
	}
	
	public void movimientoBolas(){
	    
		if(movimiento){              // comprueba si la bola esta en movimiento vertical/horizontal
	       	                         // direccion (derecha/abajo/izquierda/arriba)
        	if(x>width*2){           // comprueba si la bola esta mas alla del
        		                     // borde derecho
        		
        		if(movaleatorio){
				    movRandom();
				}else{
					selVelocidad();
				}
				
				if(direccion){
					haciaDerecha();
				}else{
				    haciaIzquierda();
				}  
				// A new graphic is picked each time the ball wraps, so its appearance changes on
				// every pass.
				selecBola();
			
        	}else if(x<0-bola.getWidth()){  // comprueba si la bola esta mas alla
        		                           // del borde izquierdo
        		
                 if(movaleatorio){
				     movRandom();
				 }else{
				     selVelocidad();
				 }
				
				if(direccion) {
					haciaDerecha();
				 }else{
				    haciaIzquierda();
				 }	
				selecBola();
			
			}
        	// The speed sign sets the direction, positive moving right or down and negative moving
        	// left or up.
        	x=x+vel;                   // desplaza la bola el valor de la velocidad
     
   		
		}else if(!movimiento){         // comprueba si la bola esta en movimiento
			                           // vertical/horizontal
	                                   // direccion (arriba/abajo/derecha/izquierda)
        	if(y>height){             // comprueba si la bola esta mas alla del 
        		                      // borde inferior
        		
        		if(movaleatorio){
				    movRandom();
				 }else{
				     selVelocidad();
				 }
				
				if(direccion){
					haciaArriba();
				}else{
				    haciaAbajo();
				}
				selecBola();
			
        	
        	}else if(y<0-bola.getHeight()){ // comprueba si la bola esta mas alla
        		                           // del borde superior
        		
        		 if(movaleatorio){
				    movRandom();
				 }else{
				     selVelocidad();
				 }
				
				 if(direccion){
				 	haciaArriba();
				 }else{
				        haciaAbajo();
				 }	
			selecBola();			
			}
        	y=y+vel;     // desplaza la bola el valor de la velocidad
		}
	}
	
   	
   	public void selecBola(){       // selección aleatoria de los gráficos bola	     
            // nextInt(4) only yields 0..3, so the default case is never reached.
            switch( mRnd.nextInt(4) ){
    		case 0:
    			bola = BitmapFactory.decodeResource(getResources(), R.drawable.bola);
    			break;
    		case 1:
    			bola = BitmapFactory.decodeResource(getResources(), R.drawable.bola2g);
    			break;
    		case 2:
    			bola = BitmapFactory.decodeResource(getResources(), R.drawable.bola3p);
    			break;
    		case 3:
    			bola = BitmapFactory.decodeResource(getResources(), R.drawable.bola4m);
    			break;
    		default:
    			bola = BitmapFactory.decodeResource(getResources(), R.drawable.bola);
    			break;
              
            }
    		  
    	  
            
    		
   	}
	   	
        	//elige una velocidad aleatoria entre 5 y velocidad-1, con signo segun la direccion
	public void selVelocidad(){       
		if(direccion){
			// This first draw is always overwritten by the do-while loop below.
			vel=mRnd.nextInt(velocidad);
			
			// The loop retries until vel is at least 5, so velocidad must be above 5 or it never
			// ends. With the values from Seleccion (10, 20 or 30) the speed lies in
			// 5..velocidad-1, and Seleccion returning 0 makes nextInt throw.
			do {
				vel=mRnd.nextInt(velocidad);	
			} while(vel<5);
			
		}else if(!direccion){
			vel=mRnd.nextInt(velocidad);
			
			do {
				vel=mRnd.nextInt(velocidad);	
			} while(vel<5);
			 // The speed is made negative so that the ball moves left or up when direccion is
			 // false.
			 vel=vel*-1;
			 
		}	
	}
	
	//selecciona un numero aleatorio 0(false) 1(true)
	//para mover la bola a la derecha o izquierda
	//o arriba o abajo
	public void movRandom(){
		
		// Random mode rewrites the shared direccion field, so the choice made for one ball affects
		// how later balls are placed and wrapped.
		direccion=mRnd.nextBoolean();
		selVelocidad();		
		  
	}
    
}
	 
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	    
	public void onDestroy(){
		super.onDestroy(); 
		 
	}
	
	     
	@Override
    public Engine onCreateEngine() {
		
		return new AndroidEngine();
		 
     }

		 
    class AndroidEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{      
    	private final Handler mHandler = new Handler();
    	private boolean isVisible;
    	private float factorDesplazamiento = 1.0f;  
    	private Drawable dFondo;
    	private float compensacionDesplazamiento;
    	private Grafico2 fondo;
    	private SharedPreferences mPrefs;
    	private String background;
    	private String num;
    	private String velo;
    	private String mov;
    	private String dir;
    	private String move;
    	
    	private  final Runnable mDrawFrame = new Runnable() {
			
    		public void run() {
                 drawFrame(); 
				
			}
		};
		
		
    	public AndroidEngine(){
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			 Display display = wm.getDefaultDisplay();  
			 
		     // resolucion de la pantalla
			 height = display.getHeight(); 
			 width = display.getWidth();  
		     
		     //Compensacion de desplazamientos de pantalla segun la version
			 //del API
		     if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
	            // Newer API levels get a smaller scroll compensation.
	            compensacionDesplazamiento=0.2f;	
	            
	         }else{	
	        	 compensacionDesplazamiento=0.4f;	 	
	            
	         } 
		     mPrefs =Wallpaper2.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		     mPrefs.registerOnSharedPreferenceChangeListener(this);  
		     // This runs the preference handler once with a null key before the balls are built.
		     // Bolas reads movimiento, direccion, velocidad, width and height, so those values
		     // must already be set here.
		     onSharedPreferenceChanged(mPrefs, null);
              
             // The array is always sized 30 so that it can hold the largest NumBolas value that
             // Seleccion returns. Balls past NumBolas are created but not drawn.
             bolas = new Bolas[30];                 
			
		     
		     for(int x=0;x<30;x++){
				 bolas[x] = new Bolas();
			 }

			 
		}
		
    	
    	@Override
    	public void onSharedPreferenceChanged(
                    SharedPreferences prefs, String key) {
    		
    		//----------Evaluación de las opciones del fichero
    		//------------wallpaper2_setting.xml-------------
            num=prefs.getString("wall2_nBolas", "medium");
    	    velo=prefs.getString("wall2_velBolas", "medium");
    		mov=prefs.getString("wall2_movBolas", "horizontal");
    		dir=prefs.getString("wall2_dirBolas", "rigth or down"); 
    		background=prefs.getString("wall2_fondo", "Buken");
    		move=prefs.getString("wall2_moveBolas","linear");
    		
    		
    		// Landscape dimensions are swapped in place, with the new width shortened by
    		// compensacionDesplazamiento. Example: 800x480 at 0.2 becomes width 576 and height
    		// 800. Because the fields are changed, a later call with width <= height does not swap
    		// them again.
    		if(width > height){
                int aux= width;    
                width=(int)(height+height*compensacionDesplazamiento);
                height=aux;
             } 
    		
			  
    		//--------Se selecciona el grafico del formulario
    		//--------wallpaper2_setting.xml, opciones Fondo
    		
        	if(background.contentEquals("Rainbow")){
        		dFondo=Wallpaper2.this.getResources().getDrawable(R.drawable.fondo);  
        		fondo=new Grafico2(dFondo, width, height);
        		  	
        	}else if(background.contentEquals("Buken")){
        		dFondo=Wallpaper2.this.getResources().getDrawable(R.drawable.buken);  
        		fondo=new Grafico2(dFondo, width, height);
        		
        	}else {
        		dFondo=Wallpaper2.this.getResources().getDrawable(R.drawable.luminoso);        		  	
        		fondo=new Grafico2(dFondo, width, height);
        	}
            
            
        	//----------Asignacióm de la opción número de bolas-----
    		Wallpaper2.this.NumBolas=Seleccion(num);  // num. de bolas
    		
    		
    		//----------Asignacióm de la opción velocidad de las bolas-----
    		Wallpaper2.this.velocidad=Seleccion(velo); //velocidad de las bolas	
    		
    		//----------Asignacióm de la opción creación de las bolas linear/seno---
    		
    		if(move.contentEquals("linear")){
    			Wallpaper2.this.lineal=true;
    		}else if(move.contentEquals("sine")){
    			Wallpaper2.this.lineal=false;
    		}    					
    		
    		//----------Asignacióm de la opción de vertical/horizontal---
   		 	if(mov.contentEquals("horizontal")){			 
			     Wallpaper2.this.movimiento=true;
   		 	}else if(mov.contentEquals("vertical")){
   		 		Wallpaper2.this.movimiento=false;
   		 	}
   		   		 	
   		//----------Asignacióm de la opción de derecha/arriba-abajo/izquierda--
   			if(dir.contentEquals("rigth or down")){
   					// Choosing a fixed direction also turns random mode off, so the two settings
   					// never stay on together.
   					Wallpaper2.this.direccion=true;
   					Wallpaper2.this.movaleatorio=false;
   			}else if(dir.contentEquals("left or up")){
   				Wallpaper2.this.direccion=false;
				Wallpaper2.this.movaleatorio=false;
   			}else if(dir.contentEquals("Random")){
   				// direccion keeps its earlier value here and is redrawn per ball by movRandom.
   				Wallpaper2.this.movaleatorio=true;
   			}	  
    		}
    	//-----------------Función Seleccion-------------------
    public int Seleccion(String cadena){
    	// Text other than low, medium or high returns 0.
    	int valor=0;
    	if(cadena.contentEquals("low")){
    		valor=10;
    	}
    	if(cadena.contentEquals("medium")){
    		valor=20;
    	}
    	if(cadena.contentEquals("high")){
    		valor=30;
    	}
    	
    	return valor;
    }
    
    
		Bolas[] bolas;
		
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			super.onCreate(surfaceHolder);
			// Touch events are turned on, but this engine has no touch handler.
			setTouchEventsEnabled(true);
		}
		
	
		@Override
		public void onDestroy() {
	
			super.onDestroy();
			mHandler.removeCallbacks(mDrawFrame);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			isVisible = visible;
			if (isVisible) {
				drawFrame();
			} else {		
				mHandler.removeCallbacks(mDrawFrame);
			}
		}
		
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
		
			drawFrame();
					
			if (width < height) {
				// mosrar el fondo sin desplazamiento,
				// fuerza la orientacion vertical de la imagen
				factorDesplazamiento = 1.0f; 
			}else{	
           		// The factor is the aspect ratio minus the API compensation. Example: 480/800 -
           		// 0.2 = 0.4.
           		factorDesplazamiento = (float) height / width - compensacionDesplazamiento;
			}
			
		}
		
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
		
			super.onSurfaceCreated(holder);
		
		}
		
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			
			super.onSurfaceDestroyed(holder);
			isVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
			
		}
		
		
		/**
		 * Si el desplazamiento esta habilitado en la configuracion 
		 * de la pantalla, entonces sera escalado de acuerdo al valor
		 * de la propiedad <i>factorDesplazamiento</i>
		 * 
		 * Esta escalado tambien tendra en cuenta la dirección horizontal.
		 * Si esta en la pantalla principal, no habra escalado,
		 * si esta fuera incluira la alineación y la compensación del 
		 * desplazamiento.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
		
			if (isPreview()) {
				offsetX = 0;
			} else {
        		// In launcher mode the background shifts left by the offset times one screen
        		// width, scaled by factorDesplazamiento. Example: xOffset 0.5, width 480 and
        		// factor 1.0 give 0.5*-(480) = -240, whatever xStep is, 0 for a single page too.
        		offsetX = (xOffset * -width) * factorDesplazamiento;
            }
			drawFrame();
		}
		
		
		/**
		 * Dibuja en el gráfico creado en el lienzo por el default SurfaceHolder
		 */
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			// The canvas is posted back in finally so that the surface stays unlocked even if
			// drawing throws. lockCanvas can return null, and then nothing is drawn.
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawScreen(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			// Any pending frame is cleared first, so only one frame callback is queued at a time.
			// Redrawing from visibility, offset and surface events does not pile up loops.
			mHandler.removeCallbacks(mDrawFrame);
			if (isVisible) {
				 // Redraws every 40 ms, about 25 frames per second, and only while visible.
				 mHandler.postDelayed(mDrawFrame,40);
			}
		}
		
		//Dibuja los distintos elementos del fondo en El Canvas
		private void drawScreen(Canvas c) {
				
			fondo.dibujarGrafico(c, offsetX);
			// NumBolas comes from Seleccion and is 10, 20 or 30, and bolas holds exactly 30
			// entries, so the loop stays in range. Any other preference text makes NumBolas 0 and
			// no balls are drawn.
			for(int x=0;x<NumBolas;x++){
			 	   bolas[x].draw(c);
			}
		}
     
	}
}
