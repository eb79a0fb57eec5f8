/*
 * Sets a button's background to a new color and restores the saved color after one second.
 */
package common;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;

public class BlinkButton implements ActionListener{
        JButton button;
        Color buttonBackground;
        /**
         * This object is the timer's listener, and actionPerformed stops the timer, so the color
         * change happens only once.
         */
        Timer timer=new Timer(1000,this);
        public BlinkButton(JButton button,Color newButtonBackground){
            this.button=button;
            buttonBackground=button.getBackground();
            button.setBackground(newButtonBackground);
            timer.start();
        }
        public void actionPerformed(ActionEvent e) {
            timer.stop();
            button.setBackground(buttonBackground);
        }

    }
