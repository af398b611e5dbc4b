/*
 * Shows a grid of tiles for remote applications: each of fourteen applications has a pair of
 * buttons, one named Closed and one named Running, made once in the constructor. setApps() turns
 * the server's two-letter codes into rows of that table, keeps them in a fixed order and adds
 * their buttons as children. getOffset() and layout() both pick a column count and tile size, from
 * gridDimensions() when the height-to-width ratio is below 1 and from gridForSize() otherwise,
 * then find the grid height as full rows times the tile height. layout() also moves System and
 * Desktop to set slots before placing each pair.
 */
package de.a.a.screens;

import app.logging.Logger;
import app.logging.LoggerFactory;
import de.a.remote.RemoteMidlet;
import de.bravemex.color.MathUtils;
import java.util.Vector;

class RunningAppsPanel extends ScrollSource
{
	private static Logger LOG = LoggerFactory.getLogger(RunningAppsPanel.class);
	
	/**
	 * iconHeight is applied as the icon scale of every tile here and in layout().
	 */
	static float iconWidth = ConnectingScreen.iconRatio;
	static float iconHeight = ConnectingScreen.ratio;
	
	/**
	 * Row index is the app position used by setApps(); column 0 holds the Closed button and column
	 * 1 the Running button.
	 */
	TextButton[][] appTiles = new TextButton[14][2];
	/**
	 * Holds whole rows (TextButton[] pairs), not single buttons, in display order.
	 */
	Vector visibleTiles = new Vector();
	
	// Generate an array of all the possible app-tiles
	public RunningAppsPanel(RemoteMidlet app, ContainerPanel _owner){

		super(_owner);

		// cols stays 0 for the whole table build, so every [cols] store goes to the Closed column.
		int cols = 0;	// 1=running, 0=closed
		int row = 0;
		
		appTiles[row  ][1] = new TextButton("WPRunning"	,"Winamp"		,"app_icons","Winamp"		,app,this);
		appTiles[row++][cols]= new TextButton("WPClosed"	,"Winamp"		,"app_icons","Winamp"		,app,this);
		
		appTiles[row  ][1] = new TextButton("ZPRunning"	,"ZoomPlayer"	,"app_icons","Zoomplayer"	,app,this);
		appTiles[row++][cols]= new TextButton("ZPClosed"	,"ZoomPlayer"	,"app_icons","Zoomplayer"	,app,this);
		
		appTiles[row  ][1] = new TextButton("HCRunning"	,"HomeCinema"	,"app_icons","Homecinema"	,app,this);
		appTiles[row++][cols]= new TextButton("HCClosed"	,"HomeCinema"	,"app_icons","Homecinema"	,app,this);
		
		appTiles[row  ][1] = new TextButton("VPRunning"	,"VLC Player"	,"app_icons","Vlcplayer"	,app,this);
		appTiles[row++][cols]= new TextButton("VPClosed"	,"VLC Player"	,"app_icons","Vlcplayer"	,app,this);
		
		appTiles[row  ][1] = new TextButton("SYRunning"	,"System"		,"app_icons","System"		,app,this);
		appTiles[row++][cols]= new TextButton("SYClosed"	,"System"		,"app_icons","System"		,app,this);
		
		appTiles[row  ][1] = new TextButton("DTRunning"	,"Desktop"		,"app_icons","Desktop"		,app,this);
		appTiles[row++][cols]= new TextButton("DTClosed"	,"Desktop"		,"app_icons","Desktop"		,app,this);
		
		appTiles[row  ][1] = new TextButton("PPRunning"	,"PowerPoint"	,"app_icons","Powerpoint"	,app,this);
		appTiles[row++][cols]= new TextButton("PPClosed"	,"PowerPoint"	,"app_icons","Powerpoint"	,app,this);
		
		appTiles[row  ][1] = new TextButton("MCRunning"	,"MediaCenter"	,"app_icons","Mediacenter"	,app,this);
		appTiles[row++][cols]= new TextButton("MCClosed"	,"MediaCenter"	,"app_icons","Mediacenter"	,app,this);
		
		// MediaPlayer takes the row after iTunes
		appTiles[row+1][1] = new TextButton("MPRunning"	,"MediaPlayer"	,"app_icons","Mediaplayer"	,app,this);
		// MediaPlayer goes in row 9 (row is 8 here), leaving row 8 for iTunes, to match the
		// indices in setApps().
		appTiles[row+1][cols]= new TextButton("MPClosed"	,"MediaPlayer"	,"app_icons","Mediaplayer"	,app,this);
		
		appTiles[row  ][1] = new TextButton("ITRunning"	,"iTunes"		,"app_icons","Itunes"		,app,this);
		appTiles[row  ][cols]= new TextButton("ITClosed"	,"iTunes"		,"app_icons","Itunes"		,app,this);
		// Skips past both row 8 and the MediaPlayer row, so Spotify lands in row 10 and Google
		// Music in row 13.
		row += 2;
		
		appTiles[row  ][1] = new TextButton("SPRunning"	,"Spotify"		,"app_icons","Spotify"		,app,this);
		appTiles[row++][cols]= new TextButton("SPClosed"	,"Spotify"		,"app_icons","Spotify"		,app,this);
		
		appTiles[row  ][1] = new TextButton("NPRunning"	,"NextPVR"		,"app_icons","NextPVR"		,app,this);
		appTiles[row++][cols]= new TextButton("NPClosed"	,"NextPVR"		,"app_icons","NextPVR"		,app,this);
		
		appTiles[row  ][1] = new TextButton("YTRunning"	,"YouTube"		,"app_icons","Youtube"		,app,this);
		appTiles[row++][cols]= new TextButton("YTClosed"	,"YouTube"		,"app_icons","Youtube"		,app,this);		

		appTiles[row  ][1] = new TextButton("GMRunning"	,"Google Music"	,"app_icons","GoogleMusic"	,app,this);
		appTiles[row  ][cols]= new TextButton("GMClosed"	,"Google Music"	,"app_icons","GoogleMusic"	,app,this);		

		// Every one of the 28 buttons gets the same scale and alignment; only the Closed buttons
		// get the focus background and are made visible here.
		for(int r=0; r<appTiles.length; r++){
			for(cols=0; cols<2; cols++){
				appTiles[r][cols].setIconScale(iconHeight);
				appTiles[r][cols].setAlignment(TextButton.ALIGN_LEFT,TextButton.VALIGN_BOTTOM);
				appTiles[r][cols].setIconAlignment(TextButton.ALIGN_CENTER,TextButton.VALIGN_CENTER);
			}
			appTiles[r][0].setBackground(Theme.focus);
			appTiles[r][0].setVisible(true);
		}

	}

	// Calculate the columns and tile size for the grid
	private static int[] gridDimensions(int tiles, int w, int h)
	{
		int[] cols_and_tilesize;
		
		// With no tiles the result is four columns of a quarter width each.
		if(tiles == 0){

			cols_and_tilesize = new int[2];
			cols_and_tilesize[0]=4;					// 4 default columns
			cols_and_tilesize[1]=w/4;				// w / 4columns

		}else{

			// Rounds w/gap to the nearest whole count, e.g. gap 100 and w 450 gives 4, then
			// 450-400 >= 500-450 raises it to 5 with a tile size of 90.
			int count = w/ConnectingScreen.gap;		// how many ways can we fit our tiles side-by-side
			if( w-count*ConnectingScreen.gap >= (count+1)*ConnectingScreen.gap - w )
				count++;

			int tilesize=w/count;

			// With fewer tiles than columns the count shrinks but tilesize does not, so the grid
			// is narrower and layout() centres it.
			if(tiles < count){
				count=tiles;
			}
			else if(tilesize*2 <= h)	// viewport at least two tiles high
			{	
				// When two rows fit, small tile counts use fewer columns for a more even grid,
				// e.g. 4 columns and 6 tiles become 3 by 2.
				if(count==3){
					switch(tiles){
						case 4: count=2;	break;
					}
				}
				else if(count==4){
					switch(tiles){
						case 5:
						case 6: count=3;	break;
					}
				}
				else if(count==5){
					switch(tiles){
						case 6: count=3;	break;
						case 7:
						case 8: count=4;	break;
					}
				}
			}
			cols_and_tilesize = new int[2];
			cols_and_tilesize[0]=count;			// Columns
			cols_and_tilesize[1]=tilesize;		// Tile size
		}

		return cols_and_tilesize;
	}

	// Calculate the height of a grid tile. This might be different from the width
	private static int tileHeight(int h, int c, int tileSize){

		int tilesHeight = tileSize;					// Default tile size
		// Only in grids of up to three columns that are less than two tiles tall are tiles
		// shortened, e.g. h 150 and size 100 gives 1.5, so height 75.
		if(c<=3 && (float)h/tilesHeight < 2.0f)		// Up to 3 columns in a low viewport: reduce the height
			tilesHeight = tileSize*3/4;
		
		return tilesHeight;
	}

	// Use fewer columns if few tiles are visible (PORTRAIT)
	private static int[] gridForSize(int tiles, int w)
	{
		// Tiles are always a third of the width; only 1, 2 or 4 tiles change the column count, and
		// 0 tiles keeps 3 columns.
		int tileSize = w/3;
		int cols=3;				// 3 columns default

		switch(tiles){
		case 1:	cols=1;	break;
		case 2: cols=2;	break;
		case 4: cols=2;	break;
		}

		int[] value = new int[2];
		value[0]=cols;				// Columns
		value[1]=tileSize;			// Tile size

		return value;
	}

	// Works out the overall size of the grid
	@Override
	public final int getOffset(int width, int height)
	{
		// Uses height/width while layout() uses aspectRatio to choose the grid.
		int[] cols_and_tile_size = (float)height/width<1 ? 
				gridDimensions(visibleTiles.size(), width, height) :	// LANDSCAPE
				gridForSize(visibleTiles.size(), width);				// PORTRAIT

		int cols= cols_and_tile_size[0];
		int tileSize= cols_and_tile_size[1];

		int count=visibleTiles.size();
		int th = tileHeight(height, cols, tileSize);

		// Full rows plus one partial row, e.g. 7 tiles in 3 columns at th 100: 2*100 + 100 = 300.
		int offset = visibleTiles.size()/cols*th;

		if(visibleTiles.size() % cols > 0)
			offset+=th;

		return offset;
	}

	// Returns the button with the given name
	@Override
	public final TextButton findButton(String button){
		// Searches all 28 buttons by name, ignoring case, visible or not; null when none matches.
		for(int r=0; r<appTiles.length; r++){
			for(int cols=0; cols<2; cols++){
				if(appTiles[r][cols].getName().equalsIgnoreCase(button)){
					return appTiles[r][cols];
				}
			}
		}
		return null;
	}

	// Calculate the layout
	@Override
	public final void layout()
	{
		int[] cols_and_tilesize = aspectRatio<1 ? 
				gridDimensions(visibleTiles.size(), width, height) :	// LANDSCAPE
				gridForSize(visibleTiles.size(), width);				// PORTRAIT

		int cols= cols_and_tilesize[0];

		// Make sure the System and Desktop tiles sort correctly
		if(visibleTiles.contains(appTiles[4])){

			// Rows 4 and 5 are removed and then reinserted together at insertPos, which depends on
			// the column count and the other rows.
			visibleTiles.removeElement(appTiles[4]);	// System tiles
			visibleTiles.removeElement(appTiles[5]);	// Desktop tiles

			int insertPos=0;

			// E.g. 3 columns with 4 other rows gives insertPos 1, so System and Desktop take slots
			// 1 and 2; counts other than 3 or 5 columns use 0.
			if(cols==3){
				if(visibleTiles.size()<=1){
					insertPos=0;
				}else if(visibleTiles.size()<=5){
					insertPos=1;
				}else{
					insertPos=4;
				}
			}
			else if(cols==5){			// LANDSCAPE
				if(visibleTiles.size()<=1){
					insertPos=0;
				}else if(visibleTiles.size()<=3){
					insertPos=1;
				}else{
					insertPos=2;
				}
			}

			visibleTiles.insertElementAt(appTiles[4], insertPos);
			visibleTiles.insertElementAt(appTiles[5], insertPos+1);
		}

		int tileSize= cols_and_tilesize[1];

		int count=visibleTiles.size();
		int h=width;
		// Tile height here depends on the owner's height, not this panel's.
		int th = tileHeight(owner.getHeight(), cols, tileSize);

		int offset = visibleTiles.size()/cols*th;

		if(visibleTiles.size() % cols > 0)
			offset+=th;

		int start_x = posX;
		int start_y = posY;

		// Spare height is split 382:618 above and below, e.g. height 500 and offset 300 move the
		// grid down 200*382/1000 = 76.
		if(height > offset)
			start_y+=382*(height-offset)/1000;						// Vertical Centre at the Golden Ratio

		// Centres the grid horizontally, e.g. width 480 with 3 tiles of 150 gives a 15 pixel
		// margin.
		int x = start_x+(width-cols*tileSize)/2;	// Horizontally centre
		int y = start_y;

		int marg = ConnectingScreen.margin;
		// Text is a seventh of the tile size, e.g. round(150/7.0) = 21.
		int textSize = MathUtils.round(tileSize/7.0f);

		// Place the tiles row by row
		for(int i=0; i<visibleTiles.size(); i++){
			// A new row starts each time the index passes a multiple of the column count.
			if(i>0 && i%cols==0){
				y+=th;
			}
			TextButton[] b = (TextButton[])visibleTiles.elementAt(i);
			for(int c=0; c<2; c++){
				b[c].setIconScale(iconHeight);
				b[c].setInset(marg);
				b[c].setFontSize(textSize);
				// Both buttons of a pair get the same bounds, so they share one grid cell.
				b[c].setBounds((i%cols)*tileSize+x,y,tileSize,th);
			}
		}
	}


	// Select the App Tiles that should be displayed
	public final void setApps(Vector apps)
	{
		// The panel stays hidden while visibleTiles and children are rebuilt, and its visibility
		// is restored afterwards.
		boolean active = isVisible();
		setVisible(false);
		visibleTiles.removeAllElements();
		children.removeAllElements();

		String app;
		int idx;

		for(int i=0; i<apps.size(); i++){

			app = (String)apps.elementAt(i);
			idx=-1;

			// Unknown codes leave idx at -1 and are skipped; the indices follow the row order of
			// appTiles.
			if(app.equals("WP"))		idx=0;
			else if(app.equals("ZP"))	idx=1;
			else if(app.equals("HC"))	idx=2;
			else if(app.equals("VP"))	idx=3;
			else if(app.equals("SY"))	idx=4;
			else if(app.equals("DT"))	idx=5;
			else if(app.equals("PP"))	idx=6;
			else if(app.equals("MC"))	idx=7;
			else if(app.equals("MP"))	idx=9;
			else if(app.equals("IT"))	idx=8;
			else if(app.equals("SP"))	idx=10;
			else if(app.equals("NP"))	idx=11;
			else if(app.equals("YT"))	idx=12;
			else if(app.equals("GM"))	idx=13;

			if(idx>=0)
				if(!visibleTiles.contains(appTiles[idx]))
				{
					// Appends when the list is shorter than idx, otherwise inserts at idx; e.g.
					// codes SP then WP give [SP], then WP at 0, so [WP, SP]. Repeated codes are
					// skipped by the contains check.
					if(visibleTiles.size()<idx)
						visibleTiles.addElement(appTiles[idx]);
					else
						visibleTiles.insertElementAt(appTiles[idx], idx);		// Sorts the elements based upon the app-order

					addChild(appTiles[idx][0]);							// Closed App
					addChild(appTiles[idx][1]);							// Running App
				}
		}

		// owner.update() runs after the new rows are in place.
		setVisible(active);
		owner.update();
	}
}
