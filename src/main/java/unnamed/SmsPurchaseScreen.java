/*
 * Shows a text prompt asking the player to pay by SMS for the action in GameData.pendingAction,
 * sends the message through SmsSender and reports the outcome. The constructor builds a three-row
 * table of destination and message text. prepare fills the prompt, handleKeys forwards soft keys
 * to handleKey, and onResult receives the sender's callback. A state field drives the flow: 0
 * awaits confirmation, 1 waits for the send, 2 shows success and 3 shows failure with a retry.
 * prepare should run before each showing, since it resets the state and the soft keys.
 */
package unnamed;

import gameEngine.KeyState;
import gameEngine.MainMIDlet;
import gameEngine.Scene;
import gameEngine.UiHandler;

public final class SmsPurchaseScreen extends Scene implements ResultListener{
	private int keyCode;
	private Bootstrap smsInfo;
	private int styleId;
	/**
	 * Set when any row's order info is missing; prepare then jumps straight to the success text
	 * without sending.
	 */
	private boolean freeUnlocked=false;
	// maps the purchase type to a row of the order table
	private int[] sceneIndex=new int[]{0,2,2,1};
	/**
	 * Only the first three entries of each code array are read, one per table row; row 2, for
	 * example, appends 03 then 02.
	 */
	private String[] orderCodesA=new String[]{"01","03","03","10"};
	private String[] orderCodesB=new String[]{"01","03","02","02"};
	
	private gameEngine.TextLabel messageLabel;
	private SmsSender sender=new SmsSender(this);
	/**
	 * Each row holds the destination number in column 0 and the message text in column 1.
	 */
	private String[][] orderTable=new String[3][2];
	private GameCanvas gameHost;
	/**
	 * 0 means confirming, 1 sending, 2 succeeded and 3 failed.
	 */
	private int state=0;
	
	public SmsPurchaseScreen(int id, UiHandler parent, int style,int state,GameCanvas canvas) {
		super(id, parent, 8, 1, true);
		
		this.gameHost=canvas;		
		this.messageLabel=new gameEngine.TextLabel(6001, GameCanvas.centerX, 60, GameCanvas.screenWidth-10, GameCanvas.screenHeight-80, "", 65, 0, 0, canvas);
		this.add(this.messageLabel);		
		smsInfo=new Bootstrap(MainMIDlet.instance);
		this.styleId=Bootstrap.getStyle();
		System.out.println("feestyle = "+styleId);
		if(styleId==0){
			String[] s=Bootstrap.getOrderInfo(2);
			System.out.println("s is null = "+(s==null));
			for(int i=0;i<s.length;i++){
				System.out.println(i+"  "+s[i]);
			}
			// Every row shares the destination s[1]; only the two trailing order codes differ per
			// row.
			for(int i=0;i<this.orderTable.length;i++){
				orderTable[i][0]=s[1];				
				String text=new StringBuffer().append(s[0]).append(' ')
						.append(153).append(" ").append("001")
						.append(" Z600 ")
						.append(Bootstrap.getCodeA()).append(" ")
						.append(Bootstrap.getCodeB()).append(" ")
						.append(Bootstrap.getCodeC()).append(" ")
						.append(Bootstrap.getCodeD()).append(" ")
						.append(Bootstrap.getCodeE()).append(" ")
						.append(this.orderCodesA[i]).append(" ")
						.append(this.orderCodesB[i]).append(" ").append("Z600").toString();
				orderTable[i][1]=text;
			}
		}else{
			for(int i=0;i<this.orderTable.length;i++){
				// Here s[0] is the message and s[1] the number, the reverse of the table layout; a
				// missing row stays null and marks freeUnlocked.
				String[] s=this.smsInfo.getOrderInfo(i+1, 153);
				if(s==null||s[0]==null||s[1]==null){
					this.freeUnlocked=true;
					continue;
				}
				this.orderTable[i][0]=s[1];
				this.orderTable[i][1]=s[0];
			}
		}
	}

	public final void update() {
		try {
			super.update();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void draw() {
		super.draw();
	}

	public final void prepare() {
		StringBuffer sb=new StringBuffer();
		switch(GameData.pendingAction){
			case 0:
				sb.append("开启全部音乐");
				sb.append("\n");
				sb.append("    游戏试玩结束，是否购买全部歌曲，开启全部选手关卡，畅玩更多精彩内容？只需支付信息费2元，需发送1条短信，2元/条(不含通信费)，是否发送？");
				break;
			case 1:
				sb.append("开启全部套装");
				sb.append("\n");
				sb.append("    跳舞怎能没有绚丽的服装，发送短信即可开启全部服装。只需支付信息费2元，需发送1条短信，2元/条(不含通信费)，是否发送？");
				break;
			case 2:
				sb.append("开启全部场景");
				sb.append("\n");
				sb.append("    想在不同场景舒展舞姿？发送短信即可开启全部场景。只需支付信息费2元，需发送1条短信，2元/条(不含通信费)，是否发送？");
				break;
			case 3:
				sb.append("在线购买歌曲");
				sb.append("\n");
				sb.append("    是否在线下载此歌曲？后续游戏即可选择此歌曲跳舞。只需支付信息费2元，需发送1条短信，2元/条(不含通信费)，是否发送？");
				break;
		}
		((gameEngine.TextLabel)this.getWidget(6001)).text=sb.toString();
		
		// Resets to the confirmation state with both soft keys shown.
		this.state=0;
		leftSoftKey=8;
		rightSoftKey=1;
		
		if(this.freeUnlocked){
			state=2;
			sb=new StringBuffer();
			sb.append("发送成功！");
			sb.append("\n");
			sb.append("重新开始游戏此功能不再要求付费。");
			sb.append("\n");
			sb.append("请返回后继续游戏。");
			((gameEngine.TextLabel)this.getWidget(6001)).text=sb.toString();
			// A soft-key value of -1 hides the left key, so in state 2 only the right key works.
			leftSoftKey=-1;
			rightSoftKey=1;		
		}
	}

	public final void handleKeys() {
		if(!KeyState.hasKey){
			return;
		}
		this.keyCode = KeyState.getKey();
		// Key codes -6 and -7 are handled as the left and right soft keys and passed on as 0 and
		// 1; a negative soft-key value disables that key.
		if (this.keyCode == -6&&leftSoftKey>=0) {		
			this.handleKey(0);
			KeyState.clear();
			return;
		}
		if (this.keyCode == -7&&rightSoftKey>=0) {
			this.handleKey(1);
			KeyState.clear();
			return;
		}
	}

	public void onResult(boolean succeed) {
		// Results are ignored unless a send is pending, so a callback arriving outside state 1
		// changes nothing.
		if(this.state==1){			
			if(succeed){
				state=2;
				StringBuffer sb=new StringBuffer();
				sb.append("发送成功！");
				sb.append("\n");
				sb.append("重新开始游戏此功能不再要求付费。");
				sb.append("\n");
				sb.append("请返回后继续游戏。");
				((gameEngine.TextLabel)this.getWidget(6001)).text=sb.toString();
				leftSoftKey=-1;
				rightSoftKey=1;
			}else{
				state=3;
				((gameEngine.TextLabel)this.getWidget(6001)).text="发送失败，请尝试重新发送。";
				leftSoftKey=8;
				rightSoftKey=1;
			}
		}
	}

	/**
	 * Code 0 is the left soft key and code 1 the right, interpreted according to the current
	 * state.
	 */
	private void handleKey(int code){
		switch(this.state){
			case 0:
				if(code==0){					
					state=1;
					// The row comes from sceneIndex; for example, pendingAction 1 maps to row 2.
					String number=this.orderTable[sceneIndex[GameData.pendingAction]][0];
					String message=this.orderTable[sceneIndex[GameData.pendingAction]][1];
					this.sender.send(number, message);					
					leftSoftKey=-1;
					// Both keys are hidden while sending, and state 1 ignores any key that still
					// arrives.
					rightSoftKey=-1;
					((gameEngine.TextLabel)this.getWidget(6001)).text="发送中，请稍后。";
				}else if(code==1){
					this.gameHost.resumeScene();
				}
				break;
			case 1:
				break;
			case 2:
				if(code==1){
					this.gameHost.onContinue();
				}
				break;
			case 3:
				// A retry repeats the state 0 send with the same row.
				if(code==0){
					state=1;
					String number=this.orderTable[sceneIndex[GameData.pendingAction]][0];
					String message=this.orderTable[sceneIndex[GameData.pendingAction]][1];
					this.sender.send(number, message);
					leftSoftKey=-1;
					rightSoftKey=-1;
					((gameEngine.TextLabel)this.getWidget(6001)).text="发送中，请稍后。";
				}else if(code==1){
					this.gameHost.resumeScene();
				}
				break;
		}
	}
}
