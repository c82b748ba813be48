/*
 * Abstract base that request classes extend to supply their HTTP parameters as a Bundle.
 */
package com.ralrorix.wandamovie.net;

import android.os.Bundle;

/**
 * 
 * Http String parameters
 * 
 */
public abstract class RequestParam {

	abstract public Bundle getParams();

}
