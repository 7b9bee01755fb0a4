/*
 * Maps an order state to the back-key command that handles it, with several states sharing one
 * command class.
 */
package com.mellenor.ui.activity.orderdetail;

import com.mellenor.ui.api.Command;

public class BackCommandFactory {

    public static Command createBackCommand(ViewControl activity, int state) {
        Command mCommand = null;
        // Confirmed and sent-out orders share the confirm and cancel panel handling, and the
        // delivered, commented and auto-complete states share the review handling. Any state not
        // listed returns null, so callers must check the result before calling execute().
        switch (state) {
            case State.CONFIRMED:
                mCommand = new ConfirmedBackCommand(activity);
                break;
            case State.SENT_OUT:
                mCommand = new ConfirmedBackCommand(activity);
                break;
            case State.DELICERED:
                mCommand = new AssessmentBackCommand(activity);
                break;
            case State.COMMENTED:
                mCommand = new AssessmentBackCommand(activity);
                break;
            case State.AUTO_COMPLETE:
                mCommand = new AssessmentBackCommand(activity);
                break;
            case State.CANCELLATION:
                mCommand = new CancelingBackCommand(activity);
                break;
            case State.NEW_ORDER_ONLINEPAY:
                mCommand = new NoPayCanceledBackCommand(activity);
                break;
            default:
                break;
        }
        return mCommand;
    }

}
