/*
 * Builds the three tutorial pages, each pairing an image, a title and a description with a button
 * label. The first two pages share the next-button text; the third has its own button text and
 * also passes a background color.
 */
package app.tutorial3

import com.linecorp.caldanor.tutorial.ImageAndTextTutorialPageContent
import tutorialassets.TutorialColors
import tutorialassets.TutorialImages
import tutorialassets.TutorialTexts

fun createTutorialPages(): List<ImageAndTextTutorialPageContent> {
    val buttonText = TutorialTexts.nextButton
    return listOf(
        ImageAndTextTutorialPageContent(
            TutorialImages.firstPage,
            TutorialTexts.firstPageTitle,
            TutorialTexts.firstPageDescription,
            buttonText
        ),
        ImageAndTextTutorialPageContent(
            TutorialImages.secondPage,
            TutorialTexts.secondPageTitle,
            TutorialTexts.secondPageDescription,
            buttonText,
        ),
        ImageAndTextTutorialPageContent(
            TutorialImages.thirdPage,
            TutorialTexts.thirdPageTitle,
            TutorialTexts.thirdPageDescription,
            TutorialTexts.thirdPageButton,
            TutorialColors.thirdPageBackground,
        ),
    )
}
