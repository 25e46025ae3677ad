/*
 * Shows a waiting screen while the song named in GameData.currentMusic is fetched from
 * GameData.baseUrl by an HttpFetcher, and receives that fetcher's callbacks through onData,
 * setTotal and setProgress. startDownload resets the timer and the shared progress counters, and
 * update cancels the fetch once a minute has passed. On success the bytes are written to a file,
 * the song is appended to GameData.songNames, and the music list and state are saved. Either way,
 * the right soft key is then enabled so the player can leave.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import gameEngine.KeyState;
import gameEngine.Scene;
import gameEngine.UiHandler;

public final class MusicDownloadScreen extends Scene implements DownloadListener{
	private int keyCode;
	private long startTime;
	GameCanvas gameHost;
	gameEngine.TextLabel infoLabel;
	private HttpFetcher downloader;
	public MusicDownloadScreen(int id, UiHandler parent, int leftSoftKey, int rightSoftKey, GameCanvas gameHost) {
		super(id, parent, -1, 1, true);
		this.gameHost=gameHost;
		this.infoLabel=new gameEngine.TextLabel(7302, GameCanvas.centerX, 100, 140, 100, "", 65, 0, 0, this.gameHost);
		this.add(this.infoLabel);
        // The song name is the part of currentMusic before the "[m0]" marker.
        String songName=GameData.currentMusic.substring(0, GameData.currentMusic.indexOf("[m0]"));
        this.infoLabel.text = "正在下载歌曲《" + songName + "》，^请稍候……";
	}

	public final void update() {
		try {
			long delta=System.currentTimeMillis()-this.startTime;
			// Once 60,000 ms have passed since startDownload, the fetch is cancelled; downloader
			// becomes null only in onData.
			if(delta>1000*60&&this.downloader!=null){
				this.downloader.cancel();
			}
			super.update();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void draw() {
		super.draw();
	}

	public final void prepare() {
		// Both soft keys are negative while downloading, so handleKeys ignores -6 and -7 until
		// onData sets rightSoftKey to 1.
		leftSoftKey=-1;
		rightSoftKey=-1;
	}

	public final void startDownload() {
		this.tick=0;
		this.startTime=System.currentTimeMillis();
        String songName=GameData.currentMusic.substring(0, GameData.currentMusic.indexOf("[m0]"));
        this.infoLabel.text = "正在下载歌曲《" + songName + "》，^请稍候……";
        GameData.progress=0;
        GameData.total=0;
		this.downloader=new HttpFetcher(GameData.baseUrl, "", 0, this);
		
	}

	public final void handleKeys() {
		if(!KeyState.hasKey){
			return;
		}
		this.keyCode = KeyState.getKey();
		// Key -6 sends scene event 0 and key -7 sends event 1, each only when its soft key is
		// non-negative.
		if (this.keyCode == -6&&leftSoftKey>=0) {		
			this.manager.onSceneEvent(this, 0);
			KeyState.clear();
			return;
		}
		if (this.keyCode == -7&&rightSoftKey>=0) {
			this.manager.onSceneEvent(this, 1);
			KeyState.clear();
			return;
		}
		if (!KeyState.hasKey) this.keyCode = -99;
	}

	public void onData(boolean succeed, byte[] data) {
		String[] temp=null;
		// Cleared first so that update stops calling cancel once a result has arrived.
		this.downloader=null;
		if(succeed&&saveMusicFile(GameData.currentMusic,data)){
			// Grows songNames by one, copying the old entries and placing the new song last.
			temp=new String[GameData.songNames.length+1];
			System.arraycopy(GameData.songNames, 0, temp, 0, GameData.songNames.length);
			temp[temp.length-1]=GameData.currentMusic;
			GameData.songNames=temp;
			RecordStoreManager.instance.saveMusicList();
			this.infoLabel.text="下载成功，请返回。";
			GameData.purchased[3]=0;
			RecordStoreManager.instance.saveState();			
		}else{
			
			this.infoLabel.text="下载失败，请检查网络连接。";
		}
		rightSoftKey=1;
	}

	public void setTotal(int total) {
		GameData.total=total;		
	}

	public void setProgress(int progress) {
		GameData.progress=progress;		
	}

	
    private static boolean saveMusicFile(String fileName, byte[] bytes) {
        boolean bool = false;
        try {
            String dir = "file:///e:/huaer";
            // The stored name is the tail of fileName starting at "music_", and the directory is
            // created first if it is missing.
            String name= fileName.substring(fileName.indexOf("music_"));
        	FileConnection fc=null;
        	fc=(FileConnection) Connector.open(dir, Connector.READ_WRITE);
        	if(fc.exists()==false){
        		fc.mkdir();
        	}
        	fc.close();
        	fc=(FileConnection) Connector.open(dir+"/"+name, Connector.READ_WRITE);
        	if(fc.exists()==false){        		
        		fc.create();
        	}
        	DataOutputStream dos=fc.openDataOutputStream();
        	dos.write(bytes);
        	dos.flush();
        	dos.close();
        	dos=null;
        	fc.close();
        	fc=null;
            // Set only after every open, create and write step has finished; any exception leaves
            // it false.
            bool = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }
}
