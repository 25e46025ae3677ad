package unnamed;

public final class PatternSequencer extends MusicPlayer {
	public int start = 0;
	public int patternIndex = 0;
	public int patterns[][] = new int[][] { {0}, {1},{1,2},{1,2,3} };

	public void advance() {      
		if (loop) {          
			patternIndex = start;          
			current = 0;          
			clipStart = 0;          
			init = 0;  
			start = 0;
		}          
		int pattern[] = patterns[patternIndex];
		loop = false;    
		if (Math.abs(pattern[current]) != NOTE)      
		{
			NOTE = Math.abs(pattern[current]);
			computeEnvelope(NOTE);    
		}

		update();

		computeEnvelope(NOTE); 
				
		if (finished)      
		{ 
			if (pattern[current] >= 0)
			{
				current++;
				clipStart = 0;
				init = 0;      
			}
			if (current == pattern.length)          
			{        
				loop = true;        
				current = 0;
			}
			
			NOTE = Math.abs(pattern[current]);
		}
	}  
}
