package de.a.a.screens;

/**
 * Splash painter.
 */
public final class SplashPainter extends c.b.b.f {
	
	public final void a(c.b.b.o g){
		int x = g.c();
		int y = g.d();
		int width = g.e();
		int height = g.f();
		
		g.a(0);
		g.c(x, y, width, height);

		g.a(c.b.b.n.a(0, 0, 8));		
		g.a(0xffffff);
		// Text starts at 60% of the height.
		g.a("starting", x + width/2, y + height * 6/10, 65);
		
		g.a("TouchRemote", x + width/2, y + height * 6/10 + g.b().c() * 3 / 2, 65);
	}			
}
