package com.ralvero.galaxyagro.making.Fragment;

/**
 * The drawer's target achievement row opens the dealer-wise outstanding screen: each dealer's
 * dispatched amount, amount paid and balance, with their totals.
 */
public class FragmentTargetAchievement extends FragmentDealerwiseOutstanding {
}
