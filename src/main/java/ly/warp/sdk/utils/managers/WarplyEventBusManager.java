/*
 * Wraps one payload for posting on EventBus: each constructor assigns one of the four fields and
 * leaves the rest null, so a subscriber tells the kind of event by which getter returns non-null.
 * No field changes after construction.
 */
package ly.warp.sdk.utils.managers;

import ly.warp.sdk.io.models.Coupon;
import ly.warp.sdk.io.models.LoyaltySDKFirebaseEventModel;
import ly.warp.sdk.io.models.QuestionnaireEventModel;
import ly.warp.sdk.io.models.WarplyDealsAnalysisEventModel;

/**
 * The event the SDK posts on EventBus; it carries one of the models below.
 */
public class WarplyEventBusManager {

    /**
     * Set only for a deals banner tap; the other three constructors leave it null.
     */
    private WarplyDealsAnalysisEventModel dealsAnalysis;
    private LoyaltySDKFirebaseEventModel firebaseEvent;
    private QuestionnaireEventModel questionnaire;
    private Coupon coupon;

    public WarplyEventBusManager(WarplyDealsAnalysisEventModel dealsAnalysis) {
        this.dealsAnalysis = dealsAnalysis;
    }

    public WarplyEventBusManager(LoyaltySDKFirebaseEventModel firebaseEvent) {
        this.firebaseEvent = firebaseEvent;
    }

    public WarplyEventBusManager(QuestionnaireEventModel questionnaire) {
        this.questionnaire = questionnaire;
    }

    public WarplyEventBusManager(Coupon coupon) {
        this.coupon = coupon;
    }

    public WarplyDealsAnalysisEventModel getDealsAnalysis() {
        return dealsAnalysis;
    }

    public LoyaltySDKFirebaseEventModel getFirebaseEvent() {
        return firebaseEvent;
    }

    public QuestionnaireEventModel getQuestionnaire() {
        return questionnaire;
    }

    public Coupon getCoupon() {
        return coupon;
    }
}
