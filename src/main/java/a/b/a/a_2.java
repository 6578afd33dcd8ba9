package a.b.a;

import com.im.imcore.IMCore;
import com.im.imlogic.IMConfig;

/**
 * SDK logic: holds the config in force
 */
public class a_2 {

    public IMConfig a;

    public a_2(IMConfig config) {
        this.a = config;
    }

    /**
     * Hand the config in force to IMCore before a request
     */
    public void a() {
        IMCore.setConfig(this.a);
    }
}
