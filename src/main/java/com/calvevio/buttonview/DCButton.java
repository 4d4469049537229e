/*
 * Button subclass that carries a ButtonAction, an int parameter and a public list of target
 * strings for other code to set and read; it stores them without acting on them itself.
 */
package com.calvevio.buttonview;

import android.content.Context;
import android.widget.Button;

import com.calvevio.buttonview.LayoutModels.ButtonAction;

import java.util.List;

public class DCButton extends Button{

	public List<String> _targets;
	private ButtonAction _action;
	private int _parameter;

	public DCButton(Context context) {
		
		super(context);
		
	}

	
	public ButtonAction get_action() {
		return _action;
	}


	public int get_parameter() {
		return _parameter;
	}

	public void set_action(ButtonAction action) {
		this._action = action;
	}
	
	public void set_parameter(int parameter) {
		this._parameter = parameter;
	}
}
