package org.zalremex;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

// Fondo del wallpaper: cubre la escena que recorren las bolas,
// dos anchos de pantalla por el alto, desplazada por offsetX
public class Grafico2 {

	private Drawable grafico;

	public Grafico2(Drawable grafico, int width, int height){
		this.grafico=grafico;
		// Twice the screen width, so the scene spans both screens the balls cross.
		grafico.setBounds(0, 0, width*2, height);
	}

	public void dibujarGrafico(Canvas c, float offsetX){
		// save and restore keep the shift to this drawable, so whatever is drawn afterwards is not
		// moved.
		c.save();
		c.translate(offsetX, 0);
		grafico.draw(c);
		c.restore();
	}
}
