package de.a.a.c.keyboard;

import app.logging.Logger;
import app.logging.LoggerFactory;

import de.a.remote.RemoteMidlet;
import de.talrolor.text.LocalizedText;
import de.a.a.screens.BaseComponent;
import de.a.a.screens.Dialog;
import de.a.a.screens.FlingContainer;
import de.a.a.screens.MainScreen;

public class SmileysPanel extends Dialog {
        
        /** Logger */
        private static Logger log = LoggerFactory.getLogger(SmileysPanel.class);

            /** the parent */
        KeyboardScreen keyboardScreen;
        /** the smiley layout */
        AbstractKeyLayout smileyLayout;
        /** the smiley grid */
        FlingContainer smileyGrid;

        /**
         * Constructor.
         * 
         * @param parent the parent
         * @param remoteMidlet the remote midlet
         */
        public SmileysPanel(KeyboardScreen parent, RemoteMidlet remoteMidlet) {
            
            super(remoteMidlet);
            
            keyboardScreen = parent;
            
            smileyLayout = new SmileysLayout(parent);
            smileyLayout.setVisible(true);
            
            smileyGrid = new FlingContainer(this, smileyLayout, remoteMidlet);
            smileyGrid.setVisible(true);
            body = smileyGrid;
            addChild((BaseComponent) smileyGrid);
            
            titleBar.setRichText(new LocalizedText("Smileys"));
        }
        
        /**
         * Layout the panel.
         */
        @Override
        public final void layout() {
            
            // set new padding
            if(aspectRatio < 1.0f) {
                padding = MainScreen.scale(7);
                titleBar.setFont(MainScreen.fontNormalBold);
            }
            else {
                padding = MainScreen.scale(15);
                titleBar.setFont(MainScreen.fontMediumBold);
            }
            super.layout();
        }

        /**
         * Event to intercept for dialog.
         * 
         * @param eventName the name of the event
         * @param eventDetails details attached to the event
         * @return <code>true</code> if the event should be passed on, <code>false</code>
         *         otherwise
         */
        @Override
        public final boolean handleEvent(String eventName, Object eventDetails) {
    
            return true;
        }
        
        /**
         * Event handler for commands.
         * 
         * @param command the command
         * @return <code>true</code> if the event is handled, <code>false</code> otherwise
         */
        @Override
        public final boolean onCommand(String command) {
            
            if(command.equalsIgnoreCase("Dialog.Close"))
                keyboardScreen.closeOpenPanel();
            return true;
        }

        /**
         * Repaint this component.
         */
        @Override
        public final void requestRepaint() {
            
            if(visible && owner != null)
                owner.requestRepaint();
        }
    }
