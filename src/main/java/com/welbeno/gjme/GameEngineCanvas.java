/*
 * Runs a MIDP full-screen game canvas on its own thread: startGame resets the shared state and
 * starts a loop that, every frameDelay milliseconds, advances the state in tick, repaints the
 * whole screen and waits for that paint to finish, until stop ends the loop and the MIDlet is
 * destroyed. The intro and menu flags and the static ready flag choose both what tick does and
 * which screen paint draws. The empty public hooks onInit, onIntroDone and paintIdle can be
 * overridden. Key events fill two twelve-slot arrays, and tick reads them to leave the intro on a
 * fire release. Helper methods draw menus and a progress bar, load images, sprites and sounds, and
 * keep a score list in a record store.
 */
package com.welbeno.gjme;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameEngineCanvas extends Canvas implements Runnable{
	private static Display display;
	/**
	 * Written by stop on a caller's thread and read by the game loop thread; volatile makes the
	 * change visible to the loop on its next check.
	 */
	private volatile boolean stopped;
	private Thread thread;
	/**
	 * Intro frame counter: startGame sets -1 and each tick while intro and ready adds one, so the
	 * first painted frame is phase 0; paintSequence and tick compare it with fixed thresholds.
	 */
	private int phase;
	private long frameDelay;
	
	// Used for flow control of keyPressed and keyReleased
	private boolean[] pressedKeys;
	/**
	 * Both arrays are indexed 0 to 11 by the getKeyIndex methods: digits 0 to 9, star at 10, pound
	 * at 11. A press sets pressed true and consumed false, and a release does the opposite, so
	 * consumed marks a release that no code has cleared yet.
	 */
	private boolean[] consumedKeys; 
	/**
	 * Static, so every instance shares it; startGame sets it true, and tick and paint play the
	 * sequence only while it is true.
	 */
	private static boolean ready = false;
	
	/**
	 * True from startGame until a fire release at phase 55 or later, when menu becomes true
	 * instead.
	 */
	private boolean intro;
	private boolean menu;
	
	public static LayerManager layerManager;
	
	/**
	 * Replaced by an empty Vector on each startGame call.
	 */
	private static Vector menuVector;

	/**
	* Image and sprite reference
	*/
	private static Image image;
	private static Sprite sprite;
	private InputStream stream;
	/**
	 * Holds the last control fetched by getVolumeControl; null if that player had none.
	 */
	private static VolumeControl volumeControl;
	/**
	 * Read by drawProgressBar as the bar value; startGame sets it to 80.
	 */
	public static int percent;
	private Player player;
	
	private MIDlet midlet;
	
	
	private static Font titleFont = Font.getFont(Font.FACE_SYSTEM,
	                                  Font.STYLE_BOLD, Font.SIZE_LARGE);
	private static Font bodyFont = Font.getDefaultFont();
	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
	                                  Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Font boldFont = Font.getFont(Font.FACE_SYSTEM,
	                                  Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM,
	                                  Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	static {
		// Fonts that are requested but never kept
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
	}
	
	
	/**
	 * Does not start the game; startGame must be called afterwards to show the canvas and start
	 * the loop. The display goes into a static field, so a second instance replaces it for all
	 * instances.
	 */
	public GameEngineCanvas(MIDlet midlet, Display display) {
			
		// getKeyIndex11 is the highest slot index, so both arrays get 12 slots.
		this.pressedKeys = new boolean[getKeyIndex11() + 1];
		this.consumedKeys = new boolean[getKeyIndex11() + 1];
		this.midlet = midlet;
		setDisplay(display);
		setFullScreenMode(true);

	}
		
	/**
	 * Synchronized with stop, so a stop request cannot run in the middle of the reset. onInit runs
	 * on the caller's thread before the phase, flags and percent are reset, so values it puts in
	 * those fields are overwritten. Each call starts another Thread running run.
	 */
	public final synchronized void startGame() {
		getDisplay().setCurrent(this);
		onInit();
		setPercent(80);
		/*
		* Reset game data
		*/
		setPhase(-1);
		// 50 ms per frame gives at most 20 ticks a second; the real rate is lower by the time tick
		// and the paint take.
		setFrameDelay(50L);
		setMenuVector(new Vector());

		setIntro(true);
		setMenu(false);
		setStopped(false);
		// Ready is set before the thread starts, so the first tick already advances the phase.
		setReady(true);
		/*
		* Start game loop
		*/
		setThread(new Thread(this));
		getThread().start();
	}
	
	/**
	 * Only sets the flag; the loop finishes its current frame and sleep before it sees it, then
	 * calls notifyDestroyed.
	 */
	public final synchronized void stop() {
		setStopped(true);
	}
	
	/**
	 * Body of the game loop thread. tick always runs before the repaint, so paint sees the phase
	 * of the current frame.
	 */
	public void run() {
		while (!isStopped()) {
			tick();
			repaint(0, 0, getWidth(), getHeight());
			
			// Blocks until paint has run, so tick never changes the phase while a frame is being
			// painted and repaint requests do not pile up.
			serviceRepaints();
			
			try {
				// An interrupt only ends the sleep early; the loop goes on.
				Thread.sleep(getFrameDelay());
			} catch (InterruptedException e) {
			}
		}
		// Reached only after stop; tells the platform the whole MIDlet is destroyed, not just the
		// canvas.
		midlet.notifyDestroyed();
	}
	
	/**
	 * While intro and ready, the phase grows by one each frame. When intro is set but ready is
	 * not, and in the menu state, onIntroDone is called on every tick, so that hook runs once per
	 * frame rather than once.
	 */
	private void tick() {
		if(isIntro()){
			if(isReady()){
				setPhase(getPhase()+1);
			}
			else{
				onIntroDone();
			}
		}
		else if(isMenu()){
			onIntroDone();
		}

		// A fire release leaves the intro from phase 55 on, which takes at least 56 ticks after
		// startGame, about 2.8 s at 50 ms. A release made earlier leaves slot 5 consumed, so it is
		// acted on as soon as phase 55 comes unless a new press clears it first.
		if(getPhase() >= 55 && isIntro()){
			if(getConsumedKeys()[getKeyIndex5()]){
				// Consume the release of the fire key
				getConsumedKeys()[getKeyIndex5()] = false;

				
				// Leave the intro and show the menu
				setMenu(true);
				// With intro false, the phase stops growing and paint goes to paintIdle through
				// the menu branch.
				setIntro(false);
			}
		}
		
	}
	

	
	/**
	 * Screen choice follows tick's flags: intro with ready plays the sequence, intro without ready
	 * or the menu state calls paintIdle, and neither flag shows the Loading screen.
	 */
	public void paint(Graphics graphics) {
		if(this.isIntro()){
			if(this.isReady()){
				paintSequence(graphics);
			}
			else{
				paintIdle(graphics);
			}
		}
		else if(this.isMenu()){
			paintIdle(graphics);
		}
		else{
			paintLoading(graphics);
		}
		
	}
	
	/**
	 * Empty hook, called by startGame on the caller's thread before the loop starts.
	 */
	public void onInit(){
	
	}
	
	/**
	 * Empty hook, called from the game thread on every tick in the menu state, or in the intro
	 * while ready is false.
	 */
	public void onIntroDone(){
	
	}
	
	/**
	 * Empty hook; nothing is drawn in the menu state unless it is overridden.
	 */
	public void paintIdle(Graphics graphics){
	
	}
	
	public void paintLoading(Graphics graphics){
		clearScreen(graphics);
		
		// Draw the title
		graphics.setFont(getBodyFont());
		graphics.setColor(0, 150, 255);
		drawCenteredText(graphics, "Loading");
	}
	


	/**
	 * Each screen is drawn only on its exact phase, and the frames in between draw nothing new
	 * apart from the prompt. With phase 0 on the first tick and 50 ms frames, the title at phase
	 * 80 comes at least four seconds in.
	 */
	private void paintSequence(Graphics graphics) {
		// Paint the phases
		switch(getPhase()){
		case 0:  paintPublisher(graphics); break;
		case 20: paintLogo(graphics); break;
		case 40: paintCredits(graphics); break;
		case 60: paintPresent(graphics); break;
		case 80: paintTitle(graphics); break;
		}
		// Paint the "press fire" message
		if(getPhase() >= 85){
			// From phase 85 on, the prompt is white on each multiple of five and yellow otherwise:
			// for example, 85 and 90 are white and 86 to 89 are yellow.
			if(getPhase() % 5 == 0){
				paintPressFire(graphics);
			}
			else {
				paintPressFireBlink(graphics);
			}
		}
	}
	
	public void paintPublisher(Graphics graphics){
	
		clearScreen(graphics);
		
		// Draw the title
		graphics.setFont(getBodyFont());
		graphics.setColor(0, 150, 255);
		drawCenteredText(graphics, "No Publisher yet");
	}
	
	public void paintLogo(Graphics graphics){
		clearScreen(graphics);
		
		// Draw the title
		graphics.setFont(getBoldFont());
		graphics.setColor(0, 150, 255);
		drawCenteredText(graphics, "GJME");
	}
	
	public void paintCredits(Graphics graphics){
		clearScreen(graphics);
		
		// Draw the title
		graphics.setFont(getBodyFont());
		graphics.setColor(0, 150, 255);
		drawCenteredText(graphics, "Example Studio");
	}
	
	public void paintPresent(Graphics graphics){
		clearScreen(graphics);
		
		// Draw the title
		graphics.setFont(getBodyFont());
		graphics.setColor(0, 150, 255);
		drawCenteredText(graphics, "present");
	}
	
	public void paintPressFire(Graphics graphics){
		graphics.setFont(getSmallFont());
		graphics.setColor(255, 255, 255);
		drawCenteredText(graphics, "press fire to start demo");
	}
	
	public void paintPressFireBlink(Graphics graphics){
		// Alternate color of the "press fire" text
		graphics.setFont(getSmallFont());
		graphics.setColor(255, 255, 0);
		drawCenteredText(graphics, "press fire to start demo");
	}
	
	public void paintTitle(Graphics graphics){
		clearScreen(graphics);
		// The Y is one line below the centre; that height comes from the font on the context
		// before drawStyledText switches to the bold font.
		drawStyledText(graphics, "GJME engine Demo", getBoldFont(), getCenterY()+getFontHeight(graphics), 0, 150, 255);
		
	}

	/**
	 * Leaves the colour set to black, so callers must set their own colour before drawing.
	 */
	public final void clearScreen(Graphics graphics){
		// Clear the background (black)
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), getHeight());
	}
	
	public final int getCenterX(){
		return getWidth()/2;
	}

	public final int getCenterY(){
		return getHeight()/2;
	}
	
	/**
	 * Images are placed by their centre point.
	 */
	public static int getImageAnchor(){
		return Graphics.VCENTER | Graphics.HCENTER; 
	}
	/**
	 * Text is placed by its top-left corner, so the X from getTextX and a given Y set the text's
	 * top edge.
	 */
	public static int getTextAnchor(){
		return Graphics.TOP | Graphics.LEFT; 
	}
	
	// Set frame delay in milliseconds
	public final void setFrameDelay(long delay) {
		this.frameDelay = delay;
	}
	
	// Fill background with the specified color
	public final void fillBackground(Graphics graphics, int red, int green, int blue) {
		graphics.setColor(red, green, blue);
		graphics.fillRect(0, 0, getWidth(), getHeight());
	}
	
	// Draw a text using the current font, centered on the screen
	public final void drawCenteredText(Graphics graphics, String text) {
		// The text's top sits on the centre line, so it appears just below the middle. Example: on
		// a 240-pixel-wide screen, a 60-pixel string starts at X 120 - 30 = 90.
		graphics.drawString(text, 
				getTextX(graphics, text), 
				getCenterY(), 
				getTextAnchor());
	}
	
	// Draw a text, centered horizontally, at the specified Y
	public final void drawStyledText(Graphics graphics, String text, Font font, int y,  int red, int green, int blue) {
		// The font is set before the X is worked out, because getTextX measures with the font on
		// the context.
		graphics.setColor(red, green, blue);
		graphics.setFont(font);
		graphics.drawString(text, 
				getTextX(graphics, text), 
				y, 
				getTextAnchor());
	}
	
	// Return the font currently set on the graphics context
	public static Font getCurrentFont(Graphics graphics){
		return graphics.getFont();
	}
	// Left X that centers the text horizontally
	public final int getTextX(Graphics graphics, String text){
		// Measures with the font on the graphics context, so the font must be set first; integer
		// division rounds the half width down.
		return getCenterX()-getCurrentFont(graphics).stringWidth(text)/2;
	}
	
	/**
	 * Clears the Vector first, so it ends up holding exactly the array's strings in order,
	 * duplicates included.
	 */
	public static void fillVector( Vector containingVector, String[] arrays){
		containingVector.removeAllElements();
		for (int i = 0; i < arrays.length; i++){
			containingVector.addElement (arrays[i]);
		}
		
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside the Vector; the menu drawers
	 * catch it.
	 */
	public static String getItem(Vector containingVector, int itemIndexNumber){
		return containingVector.elementAt(itemIndexNumber).toString();
	}
		
	/**
	 * Height of the font now on the context, so the result changes after each setFont.
	 */
	public static int getFontHeight(Graphics graphics){
		return graphics.getFont().getHeight();
	}
	
	/**
	 * Image and item rows are stacked as one block centred vertically, with the image centred
	 * above the rows. Example: screen height 320, image 40 high, font height 20, three items: the
	 * block is 100 high and starts at Y 110, the image centre is at 130 and the rows are at 150,
	 * 170 and 190. The menuVector passed in is refilled from the array.
	 */
	public final void drawHighlightedMenu(Graphics graphics, Image image, String[] menuItemArray, Vector menuVector, int highlightedIndex, int ltdRed, int ltdGreen, int ltdBlue, int inactiveRed, int inactiveGreen, int inactiveBlue, int backgroundRed, int backgroundGreen, int backgroundBlue, Font highlightedFont, Font inactiveFont ){
		fillBackground( graphics, backgroundRed, backgroundGreen, backgroundBlue);
		fillVector(menuVector, menuItemArray);
		
		graphics.drawImage(image, 
				getCenterX() /* IMAGE CENTER X*/, 
				getCenterY()-(image.getHeight()+getFontHeight(graphics)*menuItemArray.length)/2 +image.getHeight()/2 /* IMAGE CENTER Y*/, 
				getImageAnchor());
		try{
			for (int i = 0; i < menuItemArray.length; i++){
				// A row whose text equals the highlighted item's text gets the highlighted style.
				// An out-of-range highlightedIndex throws here on the first row, and the catch
				// ends drawing with only the background and image shown.
				if(!menuVector.elementAt(i).toString().equals(menuVector.elementAt(highlightedIndex).toString())){
					graphics.setFont( inactiveFont);
					graphics.setColor(inactiveRed, inactiveGreen, inactiveBlue);
					// The row Y uses the height of the font just set, so highlighted and inactive
					// fonts of different heights shift the rows.
					graphics.drawString(getItem(menuVector,i), getTextX(graphics, getItem(menuVector,i))  /* X OF TEXT */, 
							getCenterY()-(image.getHeight()+getFontHeight(graphics)*menuItemArray.length)/2 +image.getHeight() /*FIRST Y OF TEXT */  
							+ getFontHeight(graphics)*i /* i is incremented with each element*/, 
							getTextAnchor());
					}
				else if(!menuVector.elementAt(i).toString().equals(getItem(menuVector,i))){
					continue;
				}
				else{
					graphics.setFont( highlightedFont );
					graphics.setColor(ltdRed, ltdGreen, ltdBlue); 
					// The Y comes from indexOf, the first row with this text, so repeated texts
					// equal to the highlighted one are all drawn at that first row.
					graphics.drawString(getItem(menuVector,i), getTextX(graphics, getItem(menuVector,i)) /* X OF TEXT */, 
							getCenterY()-(image.getHeight()+getFontHeight(graphics)*menuItemArray.length)/2 +image.getHeight() /*FIRST Y OF TEXT */  
							+ getFontHeight(graphics)*menuVector.indexOf(getItem(menuVector , i)) /* Index of the special element*/, 
							getTextAnchor());
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException x){}
	}
	
	/**
	 * Lays items out in two columns around the centre: even indices right-aligned ending 10 pixels
	 * left of centre, odd indices left-aligned from 10 pixels right of it, each pair on one row.
	 * Rows start three title-font heights down, under a title drawn one title-font height from the
	 * top.
	 */
	public final void drawSplitMenu(Graphics graphics, String[] menuItemArray, Vector menuVector, String title, int ltdRed, int ltdGreen, int ltdBlue, int backgroundRed, int backgroundGreen, int backgroundBlue, Font titleFont , Font contentFont){ 
		fillBackground( graphics, backgroundRed, backgroundGreen, backgroundBlue);
		fillVector(menuVector, menuItemArray);
		
		graphics.setFont( titleFont);
		graphics.setColor(ltdRed, ltdGreen, ltdBlue);
		graphics.drawString(title, getTextX(graphics, title), getFontHeight(graphics),  getTextAnchor());
		
		graphics.setFont( contentFont );
		graphics.setColor(ltdRed, ltdGreen, ltdBlue);
		
		try{
				
			for (int i = 0; i < menuItemArray.length; i = i+2){
				// Example with title height 20 and content height 16: item 2 goes at Y 60 + 16*2/2
				// = 76, and item 3 in the second loop lands on the same 76.
				graphics.drawString(getItem(menuVector,i), getCenterX() - getCurrentFont(graphics).stringWidth(getItem(menuVector,i)) - 10, 
					titleFont.getHeight() * 3 + contentFont.getHeight() * i/2,
					getTextAnchor());
			}
			for (int j = 1; j < menuItemArray.length; j = j+2){
				graphics.drawString(getItem(menuVector,j),  getCenterX() + 10, 
					titleFont.getHeight() * 3 + contentFont.getHeight() * (j-1)/2,
					getTextAnchor());
			}
		}
		catch(ArrayIndexOutOfBoundsException x){}
	}
	
	/**
	 * Static, so every list drawn by drawScrollingList on any instance shares one offset.
	 */
	private static int scrollOffset = 0;
	
	/**
	 * Each call moves the list up one pixel; rows start just below the bottom edge and rise over
	 * the centred image.
	 */
	public final void drawScrollingList(Graphics graphics, Image image, String[] menuItemArray, Vector menuVector, int ltdRed, int ltdGreen, int ltdBlue, int backgroundRed, int backgroundGreen, int backgroundBlue, Font centringFont ){
		fillBackground( graphics, backgroundRed, backgroundGreen, backgroundBlue);
		setScrollOffset(getScrollOffset()+1);
		graphics.setFont(centringFont); 
		fillVector(menuVector, menuItemArray);
		drawImageCentered(graphics, image);
		
		try{
			for (int i = 0; i < menuItemArray.length; i ++){
					graphics.setColor(ltdRed, ltdGreen, ltdBlue);
					graphics.drawString(getItem(menuVector,i), getTextX(graphics, getItem(menuVector,i)) /* X OF TEXT */, 
							getHeight() + getFontHeight(graphics) * i - getScrollOffset(), 
							getTextAnchor());
					// Restart the scroll once the whole list has left the screen
					if(getHeight() + getFontHeight(graphics) * menuVector.size() - getScrollOffset() < 0 ){
						// Example: on a screen 320 high with font height 20 and five items, the
						// offset resets once it passes 420, when the last row's bottom has risen
						// above the top edge.
						setScrollOffset(0);
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException x){}
	}
	
	/**
	 * Shows the title at the top, the percent value below the centre, and a right triangle whose
	 * size grows with percent.
	 */
	public final void drawProgressBar(Graphics graphics, String loadingTitle, int ltdRed, int ltdGreen, int ltdBlue, int backgroundRed, int backgroundGreen, int backgroundBlue, Font titleFont , Font percentFont ){
		fillBackground( graphics, backgroundRed, backgroundGreen, backgroundBlue);
		
		graphics.setFont( titleFont);
		graphics.setColor(ltdRed, ltdGreen, ltdBlue);
		graphics.drawString(loadingTitle, getTextX(graphics, loadingTitle), getFontHeight(graphics),  getTextAnchor());
		
		graphics.setFont( percentFont);
		graphics.setColor(ltdRed, ltdGreen, ltdBlue);
		
		// The triangle starts 25 pixels left of centre. With percent 80 it is 40 wide and 20 high,
		// with its base on the centre line and its vertical edge at centre + 15; with percent 0 or
		// less nothing is drawn.
		int referenceNumberPosition = getCenterX()-25;
		String percentText = String.valueOf(percent)+"%";
		graphics.drawString(percentText , getTextX(graphics, percentText), getCenterY()  + getFontHeight(graphics) ,getTextAnchor());
		
		for(int i = 0; i < percent; i++){
			graphics.setColor(ltdRed, ltdGreen, ltdBlue);
			graphics.fillTriangle( referenceNumberPosition , getCenterY(),
							referenceNumberPosition + (percent/2), getCenterY() - percent/4,
							referenceNumberPosition + (percent/2), getCenterY());
		}
	}

	/**
	 * Splits each item after its third character into two columns, which fits entries of three
	 * leading characters plus the rest, as insertRecord builds them. Item 0 sets the layout: every
	 * prefix starts at one X taken from item 0's widths, and shorter suffixes are right-aligned to
	 * item 0's suffix edge while wider ones start 10 pixels right of centre.
	 */
	public final void drawColumnMenu(Graphics graphics, String[] menuItemArray, Vector menuVector, String title, int ltdRed, int ltdGreen, int ltdBlue, int backgroundRed, int backgroundGreen, int backgroundBlue, Font titleFont , Font contentFont){ 
		fillBackground( graphics, backgroundRed, backgroundGreen, backgroundBlue);
		fillVector(menuVector, menuItemArray);
		
		graphics.setFont( titleFont);
		graphics.setColor(ltdRed, ltdGreen, ltdBlue);
		graphics.drawString(title, getTextX(graphics, title), getFontHeight(graphics),  getTextAnchor());
		
		graphics.setFont( contentFont );
		graphics.setColor(ltdRed, ltdGreen, ltdBlue);
		
		try{
			for (int i = 0; i < menuItemArray.length; i ++){
				
				// An item shorter than three characters makes substring throw, and the catch ends
				// drawing at that row.
				graphics.drawString(	getItem(menuVector,i).substring(0, 3),  
										getCenterX() - getCurrentFont(graphics).stringWidth(getItem(menuVector,0)) - 10  + getCurrentFont(graphics).stringWidth(getItem(menuVector,0).substring(0, 3)), 
										titleFont.getHeight() * 3 + contentFont.getHeight() * i, 
										getTextAnchor());
				
				if(getCurrentFont(graphics).stringWidth(getItem(menuVector,i).substring(3, getItem(menuVector, i).length()))  < getCurrentFont(graphics).stringWidth(getItem(menuVector,0).substring(3, getItem(menuVector, 0).length()))) {		
						graphics.drawString(	getItem(menuVector,i).substring(3, getItem(menuVector,i).length()),
												getCenterX() + 10 + getCurrentFont(graphics).stringWidth(getItem(menuVector,0).substring(3, getItem(menuVector, 0).length())) -getCurrentFont(graphics).stringWidth(getItem(menuVector,i).substring(3, getItem(menuVector,i).length())), 
												titleFont.getHeight() * 3 + contentFont.getHeight() * i, 
												getTextAnchor());
				}
				else{
						graphics.drawString(	getItem(menuVector,i).substring(3, getItem(menuVector,i).length()),  
												getCenterX() + 10, 
												titleFont.getHeight() * 3 + contentFont.getHeight() * i, 
												getTextAnchor());
				}
			}
		}
		catch(Exception x){}
	}
	
	
	/**
	 * Maps a key to a slot and marks it pressed and unconsumed. Game actions come first: FIRE to
	 * 5, UP to 2, LEFT to 4, RIGHT to 6, DOWN to 8. Digits 0, 2, 4, 5, 6 and 8 are read only when
	 * the key has no game action.
	 */
	public void keyPressed(int code) {
		switch (getGameAction(code)) {
		case FIRE: 				getPressedKeys()[getKeyIndex5()] = true; 
								getConsumedKeys()[getKeyIndex5()] = false; break;
		case RIGHT:					 
								getPressedKeys()[getKeyIndex6()] = true; 
								getConsumedKeys()[getKeyIndex6()] = false; break;
		case UP: 				getPressedKeys()[getKeyIndex2()] = true; 
								getConsumedKeys()[getKeyIndex2()] = false; break;
		case LEFT:						
								getPressedKeys()[getKeyIndex4()] = true; 
								getConsumedKeys()[getKeyIndex4()] = false; break;
		case DOWN:				getPressedKeys()[getKeyIndex8()] = true; 
								getConsumedKeys()[getKeyIndex8()] = false; break;
		case 0:
			// Key without a game action
			switch (code) {
			case KEY_NUM0: 			getPressedKeys()[getKeyIndex0()] = true; 
									getConsumedKeys()[getKeyIndex0()] = false; break;
			case KEY_NUM2:			getPressedKeys()[getKeyIndex2()] = true; 
									getConsumedKeys()[getKeyIndex2()] = false; break;
			case KEY_NUM4:			getPressedKeys()[getKeyIndex4()] = true; 
									getConsumedKeys()[getKeyIndex4()] = false; break;
			case KEY_NUM5: 			getPressedKeys()[getKeyIndex5()] = true; 
									getConsumedKeys()[getKeyIndex5()] = false; break;
			case KEY_NUM6: 			getPressedKeys()[getKeyIndex6()] = true; 
									getConsumedKeys()[getKeyIndex6()] = false; break;
			case KEY_NUM8:			getPressedKeys()[getKeyIndex8()] = true; 
									getConsumedKeys()[getKeyIndex8()] = false; break;
			}
			break;
		}
		
		// Checked on the raw code for every key, so 1, 3, 7, 9, star and pound set slots 1, 3, 7,
		// 9, 10 and 11 whether or not they carry a game action.
		switch (code) {
		case KEY_NUM1: 			getPressedKeys()[getKeyIndex1()] = true; 
								getConsumedKeys()[getKeyIndex1()] = false; break;
		case KEY_NUM3:			getPressedKeys()[getKeyIndex3()] = true; 
								getConsumedKeys()[getKeyIndex3()] = false; break;
		case KEY_NUM7: 			getPressedKeys()[getKeyIndex7()] = true; 
								getConsumedKeys()[getKeyIndex7()] = false; break;
		case KEY_NUM9: 			getPressedKeys()[getKeyIndex9()] = true; 
								getConsumedKeys()[getKeyIndex9()] = false; break;
		case KEY_STAR: 			getPressedKeys()[getKeyIndex10()] = true; 
								getConsumedKeys()[getKeyIndex10()] = false; break;
		case KEY_POUND: 		getPressedKeys()[getKeyIndex11()] = true; 
								getConsumedKeys()[getKeyIndex11()] = false; break;
		}
	}
	
	/**
	 * Mirrors keyPressed: clears pressed and sets consumed; tick reads slot 5 of consumed to leave
	 * the intro.
	 */
	public void keyReleased(int code) {
		switch (getGameAction(code)) {
		case FIRE: 				getPressedKeys()[getKeyIndex5()] = false; 
								getConsumedKeys()[getKeyIndex5()] = true; break;
		
		case LEFT: 
								getPressedKeys()[getKeyIndex4()] = false; 
								getConsumedKeys()[getKeyIndex4()] = true; break;
		
		case RIGHT: 
								getPressedKeys()[getKeyIndex6()] = false; 
								getConsumedKeys()[getKeyIndex6()] = true; break;	
		case UP: 				getPressedKeys()[getKeyIndex2()] = false; 
								getConsumedKeys()[getKeyIndex2()] = true; break;
		case DOWN:				getPressedKeys()[getKeyIndex8()] = false; 
								getConsumedKeys()[getKeyIndex8()] = true; break;
		case 0:
			// Key without a game action
			switch (code) {
			case KEY_NUM0: 			getPressedKeys()[getKeyIndex0()] = false; 
									getConsumedKeys()[getKeyIndex0()] = true; break;
			case KEY_NUM2:			getPressedKeys()[getKeyIndex2()] = false; 
									getConsumedKeys()[getKeyIndex2()] = true; break;
			case KEY_NUM4:			getPressedKeys()[getKeyIndex4()] = false; 
									getConsumedKeys()[getKeyIndex4()] = true; break;
			case KEY_NUM5: 			getPressedKeys()[getKeyIndex5()] = false; 
									getConsumedKeys()[getKeyIndex5()] = true; break;
			case KEY_NUM6: 			getPressedKeys()[getKeyIndex6()] = false; 
									getConsumedKeys()[getKeyIndex6()] = true; break;
			case KEY_NUM8:			getPressedKeys()[getKeyIndex8()] = false; 
									getConsumedKeys()[getKeyIndex8()] = true; break;
			}
			break;
		}
		
		switch (code) {
		case KEY_NUM1: 			getPressedKeys()[getKeyIndex1()] = false; 
								getConsumedKeys()[getKeyIndex1()] = true; break;
		case KEY_NUM3:			getPressedKeys()[getKeyIndex3()] = false; 
								getConsumedKeys()[getKeyIndex3()] = true; break;
		case KEY_NUM7: 			getPressedKeys()[getKeyIndex7()] = false; 
								getConsumedKeys()[getKeyIndex7()] = true; break;
		case KEY_NUM9: 			getPressedKeys()[getKeyIndex9()] = false; 
								getConsumedKeys()[getKeyIndex9()] = true; break;
		case KEY_STAR: 			getPressedKeys()[getKeyIndex10()] = false; 
								getConsumedKeys()[getKeyIndex10()] = true; break;
		case KEY_POUND: 		getPressedKeys()[getKeyIndex11()] = false; 
								getConsumedKeys()[getKeyIndex11()] = true; break;
		}
	}
	
	/**
	 * On an IOException the stored image is kept, so the call returns the image from an earlier
	 * load, or null if there was none.
	 */
	public static Image loadImage(String filePath){
		try {
			setImage( Image.createImage(filePath) );
		} catch (IOException e) {}

		return getImage();
	}
	
	public final void drawImageCentered(Graphics graphics, Image image){
			// Draw the image in the center of the screen
			graphics.drawImage(image, 
				getCenterX(),  
				getCenterY(), 
				getImageAnchor());
	}
	
	/**
	 * Frame size is the image size divided by columns and rows: a 128 by 64 sheet with 4 columns
	 * and 2 rows gives 32 by 32 frames. Sprite throws IllegalArgumentException when the image size
	 * is not a multiple of the frame size, and zero columns or rows divides by zero; neither is
	 * caught. On an IOException the previous sprite is returned.
	 */
	public static Sprite loadSprite(String filePath, int nbCol, int nbRow) {
		try {
			setImage(Image.createImage(filePath));
			setSprite(new Sprite(getImage(), getImage().getWidth() / nbCol, getImage().getHeight() / nbRow));
		} catch (IOException e) {}

		return getSprite();
	}
	
	/**
	 * Returns the player prefetched; a failed load returns the player field as it was, from an
	 * earlier call or null. The file must exist as a resource, because a null stream makes
	 * createPlayer throw IllegalArgumentException, which is not caught here.
	 */
	public final Player loadSound(String filePath, boolean loop) {
		try {
			setStream(getClass().getResourceAsStream(filePath));
			
			// Pick the MIME type from the file extension; for any other the Manager tells it from the data
			if(filePath.toLowerCase().endsWith(".mid")){
			player = Manager.createPlayer(getStream(), "audio/midi");
			}
			else if(filePath.toLowerCase().endsWith(".wav")){
			player = Manager.createPlayer(getStream(), "audio/x-wav");
			}
			else if(filePath.toLowerCase().endsWith(".mp3")){
			player = Manager.createPlayer(getStream(), "audio/mpeg");
			}
			else if(filePath.toLowerCase().endsWith(".au")){
			player = Manager.createPlayer(getStream(), "audio/basic");
			}
			else {
			player = Manager.createPlayer(getStream(), null);
			}
			
			if (loop) {
			// A loop count of -1 repeats playback until the player is stopped; it is set here,
			// before any start, because it cannot be changed while the player is started.
			player.setLoopCount(-1);
			}
			// Prefetch takes the media resources up front, so startPlayer can begin with less
			// delay.
			player.prefetch();
		} catch (IOException e) {} 
		catch (MediaException e) {}
		
		return player;
	}
	
	/**
	 * A MediaException is swallowed, so a failed start gives no sign.
	 */
	public static void  startPlayer(Player player){
		try {
			player.start();
		} catch (MediaException e) {
		}
	}
	
	public static VolumeControl getVolumeControl(Player player) {
		// The player must be realized, as loadSound's prefetch leaves it; the result is null where
		// the player offers no volume control.
		volumeControl = (VolumeControl)player.getControl("VolumeControl");

		return volumeControl;	
	}
	
	// Return the shared display
	public static Display getDisplay() {
		return display;
	}
	
	// Set the shared display
	public static void setDisplay(Display display) {
		GameEngineCanvas.display = display;
	}
	
	public final boolean isStopped() {
		return stopped;
	}
	
	public final void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
	
	public final Thread getThread() {
		return thread;
	}
	
	public final void setThread(Thread thread) {
		this.thread = thread;
	}
	
	public final int getPhase() {
		return phase;
	}
	
	public final void setPhase(int phase) {
		this.phase = phase;
	}
	
	public final long getFrameDelay() {
		return frameDelay;
	}
	
	/**
	 * Slots 0 to 11 of both key arrays; the constructor sizes the arrays from the last one.
	 */
	public static int getKeyIndex0() {
		return 0;
	}

	public static int getKeyIndex1() {
		return 1;
	}
	
	public static int getKeyIndex2() {
		return 2;
	}
	
	public static int getKeyIndex3() {
		return 3;
	}

	public static int getKeyIndex4() {
		return 4;
	}

	public static int getKeyIndex5() {
		return 5;
	}
	
	public static int getKeyIndex6() {
		return 6;
	}

	public static int getKeyIndex7() {
		return 7;
	}

	public static int getKeyIndex8() {
		return 8;
	}

	public static int getKeyIndex9() {
		return 9;
	}

	public static int getKeyIndex10() {
		return 10;
	}

	public static int getKeyIndex11() {
		return 11;
	}

	/**
	 * Returns the live array, so writes by callers change the state that keyPressed and tick use.
	 */
	public final boolean[] getPressedKeys() {
		return pressedKeys;
	}
	
	public final boolean[] getConsumedKeys() {
		return consumedKeys;
	}
	
	public static boolean isReady() {
		return ready;
	}

	public static void setReady(boolean ready) {
		GameEngineCanvas.ready = ready;
	}
	
	public final boolean isIntro() {
		return intro;
	}

	public final void setIntro(boolean intro) {
		this.intro = intro;
	}
	
	public final boolean isMenu() {
		return menu;
	}

	public final void setMenu(boolean menu) {
		this.menu = menu;
	}
	
	public static Vector getMenuVector() {
		return menuVector;
	}
	
	public static void setMenuVector(Vector menuVector) {
		GameEngineCanvas.menuVector = menuVector;
	}
	
	public static Font getTitleFont() {
		return titleFont;
	}
	
	public static Font getBodyFont() {
		return bodyFont;
	}
	
	public static Font getSmallFont() {
		return smallFont;
	}
	
	public static Font getBoldFont() {
		return boldFont;
	}
	
	public static Font getSmallBoldFont() {
		return smallBoldFont;
	}
	
	// Get the loaded image
	public static Image getImage() {
		return image;
	}
	
	// Set the loaded image
	public static void setImage(Image image) {
		GameEngineCanvas.image = image;
	}
	
	// Get the loaded sprite
	public static Sprite getSprite() {
		return sprite;
	}
	
	// Set the loaded sprite
	public static void setSprite(Sprite sprite) {
		GameEngineCanvas.sprite = sprite;
	}
	
	public final InputStream getStream() {
		return stream;
	}

	public final void setStream(InputStream stream) {
		this.stream = stream;
	}
	
	// Get the layer manager
	public static LayerManager getLayerManager() {
		return layerManager;
	}
	
	// Set the layer manager
	public static void setLayerManager(LayerManager layerManager) {
		GameEngineCanvas.layerManager = layerManager;
	}

	public static int getScrollOffset() {
		return scrollOffset;
	}

	public static void setScrollOffset(int scroll) {
		scrollOffset = scroll;
	}
	
	/**
	 * The store is deleted first, so reopening starts empty and the records get IDs 1..n in array
	 * order, which loadRecords relies on. A deleted store is always made again; createIfNecessary
	 * only decides whether a store that was not there is made. If opening fails, rs stays null and
	 * every following call throws into the empty handlers, so nothing is written.
	 */
	public static void saveRecords(String recordStore, String[] savedRecords, boolean createIfNecessary){
	
		RecordStore rs = null;
		boolean deleted = false;
		
		try {
			RecordStore.deleteRecordStore(recordStore);
			deleted = true;
		}
		catch(Exception e) {}
		
		try {
			rs = RecordStore.openRecordStore(recordStore, createIfNecessary || deleted);
		} catch (Exception e) {}
		
		for(int i = 0; i < savedRecords.length; i++) {
		
			// Stored with the platform default encoding, the same one loadRecords decodes with.
			byte[] data = savedRecords[i].getBytes();

			try {
				rs.addRecord(data, 0, data.length);
			}
			catch (Exception e) {}
		}

		try {
			rs.closeRecordStore();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Fills loadedRecords in order from record IDs 1 to n, which holds because saveRecords
	 * rebuilds the store. A missing or empty store fills every slot with defaultValue. With fewer
	 * records than slots, the remaining slots keep their old contents, and records beyond the
	 * array's end stop the read through the caught exception.
	 */
	public static void loadRecords(String recordStore, String[] loadedRecords, boolean createIfNecessary, String defaultValue) {
		
		RecordStore rs = null;
		int nbRecords = 0;
		
		try {
			rs = RecordStore.openRecordStore(recordStore, createIfNecessary);
			nbRecords = rs.getNumRecords();
		} catch (Exception e) {}

		if (rs == null || nbRecords == 0){
			for(int i = 0; i < loadedRecords.length; i++){
				loadedRecords[i] = defaultValue;
			}
		}
		else {
			try {
				// The buffer starts at 8 bytes and only grows, to the largest record seen so far;
				// len limits each string to its own record's bytes.
				byte[] data = new byte[8];
				
				for (int i = 1; i <= rs.getNumRecords(); i++) {
					if (rs.getRecordSize(i) > data.length) {
						data = new byte[rs.getRecordSize(i)];
					}

					int len = rs.getRecord(i, data, 0);
					loadedRecords[i-1] = new String(data, 0, len);
				}
			} 
			catch (Exception e) {}
		}
		
		// If opening failed, rs is null and close throws into the empty handler.
		try {
			rs.closeRecordStore();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Keeps the list sorted from high to low and drops the last entry when the new score fits.
	 * Entries are read as three characters followed by a decimal score, so initials must be three
	 * characters, and text that does not parse throws an exception that is not caught. The result
	 * stays in the array; saveRecords must be called to store it.
	 */
	public static void insertRecord(String recordStore, String[] loadedRecords, String initials, int score){
		// A missing store gives every slot ---0, which reads as a score of 0.
		loadRecords(recordStore, loadedRecords, false, "---0");
		try{
			int i = 0;
			
			// Find the position of the slot
			while (i < loadedRecords.length && score <= 
				Integer.parseInt(loadedRecords[i].substring(3, loadedRecords[i].length())))
			{
				// Ties go after existing entries. Example: AAA500, BBB300, ---0 with CCC and 300
				// stops at index 2, so the list becomes AAA500, BBB300, CCC300.
				i++;
			}
			
			// Available slot found?
			if (i < loadedRecords.length) {
				// Shift all confirmed Records
				for (int j = loadedRecords.length - 1; j > i; j--){
					// Shifts from the end, so each entry moves down one before its slot is
					// overwritten, and the last entry falls off.
					loadedRecords[j] = loadedRecords[j - 1];
				}
				// Insert new record
				loadedRecords[i] = initials + String.valueOf(score);
			}
		}
		catch (ArrayIndexOutOfBoundsException x) {}
	}

	public static String[] getSavedLines() {
		return savedLines;
	}

	public static void setSavedLines(String[] savedLines) {
		GameEngineCanvas.savedLines = savedLines;
	}
	
	public static int getPercent() {
		return percent;
	}

	public static void setPercent(int percent) {
		GameEngineCanvas.percent = percent;
	}

	/**
	 * Five null slots, read and replaced through the accessors above.
	 */
	private static String[] savedLines = new String[5];
	
	/**
	 * Builds a three-character string from the first three characters of mixCharString, with the
	 * character at targetCharPosition of string put at place mixCharPosition. Example: mixChars of
	 * XYZ, ABC, 1, 2 gives ABY; a mixCharPosition outside 0 to 2 returns ABC unchanged.
	 * mixCharString needs at least three characters.
	 */
	public static String mixChars(String string, String mixCharString, int targetCharPosition, int mixCharPosition) {
		char targetChar = string.charAt(targetCharPosition);
		char extraChar0 = mixCharString.charAt(0);
		char extraChar1 = mixCharString.charAt(1);
		char extraChar2 = mixCharString.charAt(2);
		
		switch (mixCharPosition) {
			case 0: extraChar0 = targetChar; break;
			case 1: extraChar1 = targetChar; break;
			case 2: extraChar2 = targetChar; break;
		}

		char[] newPseudo = { extraChar0, extraChar1, extraChar2 };

		return new String(newPseudo);
	}
	
}
