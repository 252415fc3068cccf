/*
 * Adds nothing to BaseFragment; ReputationActivity shows it as its second tab.
 */
package com.nornetec.pms.activity.reputation;

import com.nornetec.pms.base.BaseFragment;

public class NewlyAddedFragment extends BaseFragment {

}
