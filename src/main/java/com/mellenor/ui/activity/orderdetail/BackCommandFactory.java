package com.mellenor.ui.activity.orderdetail;

import com.mellenor.ui.api.Command;

public class BackCommandFactory {

    /**
     * Maps an order state to its back handling. States 7 and 9 share one handler, and 10 to 12
     * share another. Any other state returns null, so callers must check before calling execute.
     */
    public static Command createBackCommand(ViewControl activity, int state) {
        Command mCommand = null;
        switch (state) {
            case 7:
                mCommand = new ConfirmedBackCommand(activity);
                break;
            case 9:
                mCommand = new ConfirmedBackCommand(activity);
                break;
            case 10:
                mCommand = new AssessmentBackCommand(activity);
                break;
            case 11:
                mCommand = new AssessmentBackCommand(activity);
                break;
            case 12:
                mCommand = new AssessmentBackCommand(activity);
                break;
            case 13:
                mCommand = new CancelingBackCommand(activity);
                break;
            case 14:
                mCommand = new NoPayCanceledBackCommand(activity);
                break;
            default:
                break;
        }
        return mCommand;
    }

}
