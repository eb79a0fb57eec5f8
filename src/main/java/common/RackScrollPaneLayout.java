package common;

import javax.swing.ScrollPaneLayout;

// Layout of the horizontal board strip of the rack.
public class RackScrollPaneLayout extends ScrollPaneLayout {
}
