/*
 * An activity that keeps MainSceneActivity's behaviour as it is, adding nothing.
 */
package com.raltarel.webapp;

public class MainActivity0 extends MainSceneActivity {
}
