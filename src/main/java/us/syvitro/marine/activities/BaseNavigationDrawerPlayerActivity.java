/*
 * Drawer-player base that adds nothing to PlayQueueActivity, whose behaviour subclasses inherit
 * unchanged.
 */
package us.syvitro.marine.activities;

public abstract class BaseNavigationDrawerPlayerActivity extends PlayQueueActivity {
}
