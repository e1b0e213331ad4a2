package com.solvolor.library.common.Model.Entity;

import model.HoldMode;

/**
 * Setters for a log entry, including hold mode and flags.
 */
public interface iDcLog extends iEntity {

	void setChannel(Short channel);

	void setName(String name);

	void setActionId(Short actionId);

	void setButtonId(Long buttonId);

	void setHoldMode(HoldMode holdMode);
	
	void setAdvanced(boolean advanced);
	void setDimmerFadetime(int dimmerFadetime);
	void setScenemode(boolean scenemode);
	void setFaderate(boolean faderate);
	void setPhaseforward(boolean phaseforward);
	void setPhasereverse(boolean phasereverse);
	void setBluetooth(boolean bluetooth);

}
