package de.a.a.screens;

import java.util.Vector;

/**
 * Thread, der alle registrierten Animationen periodisch weiterschaltet.
 */
final class AnimationLoop extends Thread {
	
	/**
	 * 166 ms between frames, about six steps per second.
	 */
	long frameDelay = 166;
	Vector tasks = new Vector();
	
	/**
	 * Fügt eine Animation hinzu und weckt den Thread.
	 * 
	 * @param	img die Animation
	 */
	public final synchronized void addTask(AnimatedImage img){
		if (!this.tasks.contains(img)){
			this.tasks.addElement(img);	
			// Wakes the loop from the idle wait on an empty list.
			this.notify();
		}
	}
	
	/**
	 * Entfernt eine Animation.
	 * 
	 * @param	task		die Animation
	 */
	public final synchronized void removeTask(AnimatedImage task){
		if (this.tasks.contains(task)){
			this.tasks.removeElement(task);
			// A removed task's image is disposed and repainted.
			task.disposeImage();
			task.requestRepaint();
		}
	}
		
	/**
	 * Schaltet alle Animationen im Vektor weiter und zeichnet sie neu.
	 */	 
	public final void run(){
		// The monitor is held for the whole loop. wait releases it, so addTask and removeTask run
		// only between frames, never mid-iteration.
		synchronized (this){
			while (true){
				if (this.tasks.isEmpty()){
					try{						
						this.wait();
						continue;
					} catch (InterruptedException e){ 
						continue;
					}
				}
				
				for (int i = 0; i < this.tasks.size(); i++){
					AnimatedImage task = (AnimatedImage)this.tasks.elementAt(i);
					task.flushImage();
					task.requestRepaint();
				}
				
				try{
					this.wait(frameDelay);
				} catch (InterruptedException e){ }
			}
		}
	}
}
