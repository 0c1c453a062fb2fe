package ly.warp.sdk.io.models;

/**
 * The questionnaire part of an event that the web page screen reposts.
 */
public class QuestionnaireEventModel {
}
