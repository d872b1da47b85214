/*
 * Forwards activity start, resume and pause to each of fourteen static ad-network adapters that is
 * non-null, in one fixed order. As a FallbackListener, it also steps through numbered fallback
 * slots when an ad needs a replacement. Every field is static, so all instances share one
 * fallbackIndex and one set of adapters. loadNextFallbackNetwork advances fallbackIndex and walks
 * the slots after it up to maxFallbackIndex; a chosen network is linked back to this manager and
 * shown in a view found from an anchor. resetFallbackIndex makes the next walk start again at slot
 * 1.
 */
package com.mivorio.dev315366.app301216;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements FallbackListener {
    /**
     * Each adapter stays null until it is assigned; the lifecycle forwarders skip null adapters,
     * and loadNextFallbackNetwork creates leadBoltAdapter the first time it chooses it.
     */
    private static NoAdProvider fourthAdapter;
    private static SecondSlotNetwork secondSlotAdapter;
    private static ThirdSlotNetwork thirdSlotAdapter;
    private static NullAdNetworkA nullAdapterOne;
    private static FifthSlotNetwork fifthSlotAdapter;
    private static NoAdPlacement leadBoltAdapter;
    private static SeventhSlotNetwork seventhSlotAdapter;
    private static NullAdNetworkD nullAdapterFour;
    private static NinthSlotNetwork ninthSlotAdapter;
    private static NullAdNetworkE nullAdapterThree;
    private static EleventhSlotNetwork eleventhSlotAdapter;
    private static NullAdNetworkC nullAdapterSix;
    private static NullAdNetworkB nullAdapterFive;
    private static FourteenthSlotNetwork fourteenthSlotAdapter;
    /**
     * Last fallback slot tried. Because it is static, it carries over between calls and instances.
     * loadNextFallbackNetwork raises it by one on every call with a non-null anchor, even when no
     * network is found, and resetFallbackIndex sets it back to 0.
     */
    private static int fallbackIndex;
    /**
     * Fixed to false. It gates the only slot check in the walk and adds 1 to the candidate value
     * for maxFallbackIndex.
     */
    private static final boolean debugEnabled;
    private static final boolean testMode;
    /**
     * Per-slot indexes set in the static initializer: -1 for every slot except sixthIndex, which
     * is 0.
     */
    private static int firstIndex;
    private static int secondIndex;
    private static int thirdIndex;
    private static int fourthIndex;
    private static int fifthIndex;
    private static int sixthIndex;
    private static int seventhIndex;
    private static int eighthIndex;
    private static int ninthIndex;
    private static int tenthIndex;
    private static int eleventhIndex;
    private static int twelfthIndex;
    private static int thirteenthIndex;
    private static int fourteenthIndex;
    private static int fifteenthIndex;
    private static int sixteenthIndex;
    private static int seventeenthIndex;
    private static int eighteenthIndex;
    private static int nineteenthIndex;
    private static int twentiethIndex;
    private static int twentyFirstIndex;
    private static int twentySecondIndex;
    private static int twentyThirdIndex;
    private static int twentyFourthIndex;
    private static int twentyFifthIndex;
    private static int twentySixthIndex;
    private static int twentySeventhIndex;
    private static int twentyEighthIndex;
    private static boolean loaded;
    /**
     * Highest slot the walk in loadNextFallbackNetwork may reach; the static initializer sets it
     * to 9.
     */
    private static final int maxFallbackIndex;

    /**
     * Calls onStart on each non-null adapter in declaration order, the same order that
     * onActivityResume and onActivityPause use, so every adapter sees the lifecycle steps in one
     * consistent sequence.
     */
    static void onActivityStart(Activity activity) {
        if (fourthAdapter != null) {
            fourthAdapter.onStart(activity);
        }
        if (secondSlotAdapter != null) {
            secondSlotAdapter.onStart(activity);
        }
        if (thirdSlotAdapter != null) {
            thirdSlotAdapter.onStart(activity);
        }
        if (nullAdapterOne != null) {
            nullAdapterOne.onStart(activity);
        }
        if (fifthSlotAdapter != null) {
            fifthSlotAdapter.onStart(activity);
        }
        if (leadBoltAdapter != null) {
            leadBoltAdapter.onStart(activity);
        }
        if (seventhSlotAdapter != null) {
            seventhSlotAdapter.onStart(activity);
        }
        if (nullAdapterFour != null) {
            nullAdapterFour.onStart(activity);
        }
        if (ninthSlotAdapter != null) {
            ninthSlotAdapter.onStart(activity);
        }
        if (nullAdapterThree != null) {
            nullAdapterThree.onStart(activity);
        }
        if (eleventhSlotAdapter != null) {
            eleventhSlotAdapter.onStart(activity);
        }
        if (nullAdapterSix != null) {
            nullAdapterSix.onStart(activity);
        }
        if (nullAdapterFive != null) {
            nullAdapterFive.onStart(activity);
        }
        if (fourteenthSlotAdapter != null) {
            fourteenthSlotAdapter.onStart(activity);
        }
    }

    static void prefetchNetworks() {
        if (fourthAdapter != null) {
            NoAdProvider network = fourthAdapter;
        }
        if (secondSlotAdapter != null) {
            SecondSlotNetwork network = secondSlotAdapter;
        }
        if (thirdSlotAdapter != null) {
            ThirdSlotNetwork network = thirdSlotAdapter;
        }
        if (nullAdapterOne != null) {
            NullAdNetworkA network = nullAdapterOne;
        }
        if (fifthSlotAdapter != null) {
            FifthSlotNetwork network = fifthSlotAdapter;
        }
        if (leadBoltAdapter != null) {
            NoAdPlacement network = leadBoltAdapter;
        }
        if (seventhSlotAdapter != null) {
            SeventhSlotNetwork network = seventhSlotAdapter;
        }
        if (nullAdapterFour != null) {
            NullAdNetworkD network = nullAdapterFour;
        }
        if (ninthSlotAdapter != null) {
            NinthSlotNetwork network = ninthSlotAdapter;
        }
        if (nullAdapterThree != null) {
            NullAdNetworkE network = nullAdapterThree;
        }
        if (eleventhSlotAdapter != null) {
            EleventhSlotNetwork network = eleventhSlotAdapter;
        }
        if (nullAdapterSix != null) {
            NullAdNetworkC network = nullAdapterSix;
        }
        if (nullAdapterFive != null) {
            NullAdNetworkB network = nullAdapterFive;
        }
        if (fourteenthSlotAdapter != null) {
            FourteenthSlotNetwork network = fourteenthSlotAdapter;
        }
    }

    /**
     * Calls onResume in the same adapter order as onActivityStart and skips null adapters.
     */
    static void onActivityResume(Activity activity) {
        if (fourthAdapter != null) {
            fourthAdapter.onResume(activity);
        }
        if (secondSlotAdapter != null) {
            secondSlotAdapter.onResume(activity);
        }
        if (thirdSlotAdapter != null) {
            thirdSlotAdapter.onResume(activity);
        }
        if (nullAdapterOne != null) {
            nullAdapterOne.onResume(activity);
        }
        if (fifthSlotAdapter != null) {
            fifthSlotAdapter.onResume(activity);
        }
        if (leadBoltAdapter != null) {
            leadBoltAdapter.onResume(activity);
        }
        if (seventhSlotAdapter != null) {
            seventhSlotAdapter.onResume(activity);
        }
        if (nullAdapterFour != null) {
            nullAdapterFour.onResume(activity);
        }
        if (ninthSlotAdapter != null) {
            ninthSlotAdapter.onResume(activity);
        }
        if (nullAdapterThree != null) {
            nullAdapterThree.onResume(activity);
        }
        if (eleventhSlotAdapter != null) {
            eleventhSlotAdapter.onResume(activity);
        }
        if (nullAdapterSix != null) {
            nullAdapterSix.onResume(activity);
        }
        if (nullAdapterFive != null) {
            nullAdapterFive.onResume(activity);
        }
        if (fourteenthSlotAdapter != null) {
            fourteenthSlotAdapter.onResume(activity);
        }
    }

    static void warmNetworks() {
        if (fourthAdapter != null) {
            NoAdProvider network = fourthAdapter;
        }
        if (secondSlotAdapter != null) {
            SecondSlotNetwork network = secondSlotAdapter;
        }
        if (thirdSlotAdapter != null) {
            ThirdSlotNetwork network = thirdSlotAdapter;
        }
        if (nullAdapterOne != null) {
            NullAdNetworkA network = nullAdapterOne;
        }
        if (fifthSlotAdapter != null) {
            FifthSlotNetwork network = fifthSlotAdapter;
        }
        if (leadBoltAdapter != null) {
            NoAdPlacement network = leadBoltAdapter;
        }
        if (seventhSlotAdapter != null) {
            SeventhSlotNetwork network = seventhSlotAdapter;
        }
        if (nullAdapterFour != null) {
            NullAdNetworkD network = nullAdapterFour;
        }
        if (ninthSlotAdapter != null) {
            NinthSlotNetwork network = ninthSlotAdapter;
        }
        if (nullAdapterThree != null) {
            NullAdNetworkE network = nullAdapterThree;
        }
        if (eleventhSlotAdapter != null) {
            EleventhSlotNetwork network = eleventhSlotAdapter;
        }
        if (nullAdapterSix != null) {
            NullAdNetworkC network = nullAdapterSix;
        }
        if (nullAdapterFive != null) {
            NullAdNetworkB network = nullAdapterFive;
        }
        if (fourteenthSlotAdapter != null) {
            FourteenthSlotNetwork network = fourteenthSlotAdapter;
        }
    }

    /**
     * Calls onPause in the same order as the other forwarders; there is no catch, so an exception
     * from one adapter stops the calls to the adapters after it.
     */
    static void onActivityPause(Activity activity) {
        if (fourthAdapter != null) {
            fourthAdapter.onPause(activity);
        }
        if (secondSlotAdapter != null) {
            secondSlotAdapter.onPause(activity);
        }
        if (thirdSlotAdapter != null) {
            thirdSlotAdapter.onPause(activity);
        }
        if (nullAdapterOne != null) {
            nullAdapterOne.onPause(activity);
        }
        if (fifthSlotAdapter != null) {
            fifthSlotAdapter.onPause(activity);
        }
        if (leadBoltAdapter != null) {
            leadBoltAdapter.onPause(activity);
        }
        if (seventhSlotAdapter != null) {
            seventhSlotAdapter.onPause(activity);
        }
        if (nullAdapterFour != null) {
            nullAdapterFour.onPause(activity);
        }
        if (ninthSlotAdapter != null) {
            ninthSlotAdapter.onPause(activity);
        }
        if (nullAdapterThree != null) {
            nullAdapterThree.onPause(activity);
        }
        if (eleventhSlotAdapter != null) {
            eleventhSlotAdapter.onPause(activity);
        }
        if (nullAdapterSix != null) {
            nullAdapterSix.onPause(activity);
        }
        if (nullAdapterFive != null) {
            nullAdapterFive.onPause(activity);
        }
        if (fourteenthSlotAdapter != null) {
            fourteenthSlotAdapter.onPause(activity);
        }
    }

    static void cleanup() {
    }

    /**
     * Sets fallbackIndex to 0, so the next loadNextFallbackNetwork call raises it to 1 and begins
     * its walk at slot 1.
     */
    @Override
    public final void resetFallbackIndex() {
        String message = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
        fallbackIndex = 0;
    }

    /**
     * Moves to the next fallback slot and shows the network chosen there in a placement view found
     * from anchorView.
     */
    @Override
    public final void loadNextFallbackNetwork(Activity activityContext, View anchorView) {
        // A null anchor makes the whole call a no-op and leaves fallbackIndex unchanged.
        if (anchorView != null) {
            AdNetwork lastStartedNetwork;
            String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
            String message2 = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
            // The index is raised before the walk and kept even when nothing is found, so repeated
            // calls keep moving forward. Starting from 0, the first call searches from 1 and the
            // second from 2; after nine calls, the tenth starts at 10, which is above
            // maxFallbackIndex, and ends at once.
            fallbackIndex += 1;
            int i = fallbackIndex;
            // Walk the remaining fallback slots until one yields a network.
            while (true) {
                // Passing maxFallbackIndex ends the walk with no network; with the bound at 9 and
                // a start at 1, i climbs from 1 through 9 and stops at 10.
                if (i > maxFallbackIndex) {
                    lastStartedNetwork = null;
                    break;
                }
                // A slot is chosen only when debugEnabled is set and i equals -1; the
                // NoAdPlacement adapter is then created on the first choice and reused on later
                // ones.
                if (debugEnabled && i == -1) {
                    if (leadBoltAdapter == null) {
                        leadBoltAdapter = new NoAdPlacement();
                    }
                    lastStartedNetwork = leadBoltAdapter;
                    String message3 = "chose LeadBolt, index: " + i;
                    break;
                }
                i += 1;
            }
            if (lastStartedNetwork != null) {
                // The chosen network gets this manager as its fallbackListener and has isFallback
                // set before the view lookup, so both hold even when no placement view is found.
                lastStartedNetwork.fallbackListener = this;
                lastStartedNetwork.isFallback = true;
            }
            if (lastStartedNetwork != null) {
                // The anchor and the network's getTimeout() value are passed to ViewUtil.findView
                // to locate the placement view; if it returns null, nothing is shown.
                View adPlacementView = ViewUtil.findView(anchorView, lastStartedNetwork.getTimeout());
                if (adPlacementView != null) {
                    lastStartedNetwork.showInView(activityContext, adPlacementView);
                }
            }
        }
    }

    static {
        // Runs once when the class is initialized, before any static method or instance can read
        // the flags, slot indexes or bound.
        int i;
        debugEnabled = false;
        testMode = false;
        firstIndex = -1;
        secondIndex = -1;
        thirdIndex = -1;
        fourthIndex = -1;
        fifthIndex = -1;
        sixthIndex = 0;
        seventhIndex = -1;
        eighthIndex = -1;
        ninthIndex = -1;
        tenthIndex = -1;
        eleventhIndex = -1;
        twelfthIndex = -1;
        thirteenthIndex = -1;
        fourteenthIndex = -1;
        fifteenthIndex = -1;
        sixteenthIndex = -1;
        seventeenthIndex = -1;
        eighteenthIndex = -1;
        nineteenthIndex = -1;
        twentiethIndex = -1;
        twentyFirstIndex = -1;
        twentySecondIndex = -1;
        twentyThirdIndex = -1;
        twentyFourthIndex = -1;
        twentyFifthIndex = -1;
        twentySixthIndex = -1;
        twentySeventhIndex = -1;
        twentyEighthIndex = -1;
        loaded = false;
        if (debugEnabled) {
            i = 1;
        } else {
            i = 0;
        }
        // maxFallbackIndex is max(1, 9) with debugEnabled and max(0, 9) without, so it is 9 either
        // way.
        maxFallbackIndex = Math.max(i, 9);
    }
}
