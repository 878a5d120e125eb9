/*
 * Pairs one support question with its answer for list rows.
 */
package app.profile;

public class FaqItem {
    public String question;
    public String answer;

    public FaqItem(String question,String answer){
        this.question = question;
        this.answer = answer;
    }
}
