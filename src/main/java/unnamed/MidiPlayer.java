/*
 * Wraps one MMAPI Player for MIDI music. load() replaces any current player with a realized,
 * prefetched one and applies the shared volume, and play() starts it looping without end. stop()
 * and resume() pause and restart it. The volume level is multiplied by 20 for VolumeControl, so
 * the default 3 gives 60.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

 
public final class MidiPlayer {	
	private Player player;
	private VolumeControl volumeControl;
	public static int volumeLevel = 3;
	private static int loopCount = 1;
	
	public void load(InputStream is){
		try {
			if(player != null){
				player.close();
				player = null;  
			}
			player = Manager.createPlayer(is, "audio/midi");    
			if (player != null) {
				// Prefetching now lets start() begin at once, and play() starts only a PREFETCHED
				// player.
				if(player.getState()!=Player.CLOSED){   
					player.realize();   
					player.prefetch();
				} 
			}
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			volumeControl.setLevel(volumeLevel*20);
			System.out.println("created");
		} catch (Exception ex) {  
			ex.printStackTrace();  
		} 
	}
	
	public void play(int loopCount){
		try {
			if (player != null){ 
				if(player.getState()==Player.PREFETCHED){
					this.loopCount = -1;
					player.setLoopCount(-1);    
					player.start(); 
					player.addPlayerListener(null);  
				} 
			}  
		} catch (Exception ex) {  
			ex.printStackTrace();  
		} 
	}
	
	public void close(){
		if(player != null){    
			player.close();   
        }  
	}
	
	public void stop() {      
		try {
			if (player != null) {
				// A stopped player returns to PREFETCHED, the state resume() requires, and
				// resume() reuses the -1 loop count that play() stored.
				if (player.getState() == Player.STARTED) {       
					player.stop();        
				}      
			}
		} catch (Exception e) {      
			  
		}  
	}     
	  
	public void resume() {      
		try {      
			if (player != null) {        
				if (player.getState() == Player.PREFETCHED) {
					player.setLoopCount(loopCount);
					player.start();          
				}        
			}      
		} catch (Exception e) {}    
	}
	 
	public void setVolume(int volume) {
		volumeLevel = volume;
		volumeControl.setLevel(volumeLevel * 20);
	}  
}
