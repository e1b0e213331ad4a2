package lighting;

/**
 * What a lighting schedule period does to the relay: nothing, switch it on or switch it off.
 * relayOn is the value sent with the schedule (null when the period is not used).
 */
public enum LightState {
    NotUsed(null),
    TurnOn(true),
    TurnOff(false);

    public final Boolean relayOn;

    LightState(Boolean relayOn) {
        this.relayOn = relayOn;
    }
}
