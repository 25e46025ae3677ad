/*
 * Plays one row of frame numbers from patterns, moving to the next entry each time the inherited
 * player reports the current frame finished.
 */
package unnamed;

public final class PatternSequencer extends MusicPlayer {
	public int start = 0;
	public int patternIndex = 0;
	/**
	 * A negative entry plays its absolute value but is never stepped past.
	 */
	public int patterns[][] = new int[][] { {0}, {1},{1,2},{1,2,3} };

	public void advance() {      
		// Set when the previous call wrapped; restarts at row start, then clears start.
		if (looping) {          
			patternIndex = start;          
			sampleIndex = 0;          
			position = 0;          
			tick = 0;  
			start = 0;
		}          
		int pattern[] = patterns[patternIndex];
		looping = false;    
		if (Math.abs(pattern[sampleIndex]) != frame)      
		{
			frame = Math.abs(pattern[sampleIndex]);
			computeEnvelope(frame);    
		}

		update();

		computeEnvelope(frame); 
				
		if (finished)      
		{ 
			if (pattern[sampleIndex] >= 0)
			{
				sampleIndex++;
				position = 0;
				tick = 0;      
			}
			if (sampleIndex == pattern.length)          
			{        
				looping = true;        
				sampleIndex = 0;
			}
			
			frame = Math.abs(pattern[sampleIndex]);
		}
	}  
}
