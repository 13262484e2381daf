package rotd.gp;

import com.dorratia.DorratiaApplication;
import com.dorratia.cdk.DorratiaHwOpenSDK;

/**
 * Registers game credentials with the Dorratia SDK at process start. gameId must be a numeric
 * string, or Integer.valueOf throws.
 */
public class MyApplication extends DorratiaApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // dorratia  onCreate
        DorratiaHwOpenSDK.getInstance().onApplication(this,Integer.valueOf(ComConst.gameId),ComConst.zoneKey,ComConst.snKey,ComConst.tsKey);
    }
}
