/*
 * A circuit, holding the controller of its map annotations.
 */
package com.oblavan.base.data;

import com.oblavan.base.gamelogic.CircuitController;

public class Circuit {
	public CircuitController controller = new CircuitController();
}
