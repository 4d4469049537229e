/*
 * A tappable overlay: an action, an integer parameter, target names and a URL used by that action.
 */
package com.calvevio.buttonview.LayoutModels;

import java.util.List;

public class Button extends Overlay {

    public ButtonAction _action;
    public int _parameter;
    public List<String> _targets;
    public String _URL;

    /**
     * Package-visible, non-final text keys for eight actions. ButtonAction has more constants than
     * there are keys here.
     */
    static String kButtonAction_NextSlide 	=	"nextSlide";
    static String kButtonAction_PlayVideo 	=	"playVideo";
    static String kButtonAction_Toggle 		=	"toggle";
    static String kButtonAction_Flip 		=	"flip";
    static String kButtonAction_Radio		=	"radio";
    static String kButtonAction_LinkApp		=	"linkApp";
    static String kButtonAction_LinkPage	=	"linkPage";
    static String kButtonAction_LinkWeb		=	"linkWeb";


}
