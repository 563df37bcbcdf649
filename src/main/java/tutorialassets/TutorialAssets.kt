package tutorialassets

import resources.R

/** The pictures of the grab-cut tutorial's three pages. */
object TutorialImages {
    val firstPage = R.drawable.grab_cut_tutorial_page_1
    val secondPage = R.drawable.grab_cut_tutorial_page_2
    val thirdPage = R.drawable.grab_cut_tutorial_page_3
}

/** The titles, descriptions and buttons of the grab-cut tutorial's pages. */
object TutorialTexts {
    val nextButton = R.string.grab_cut_tutorial_next
    val firstPageTitle = R.string.grab_cut_tutorial_title_1
    val firstPageDescription = R.string.grab_cut_tutorial_description_1
    val secondPageTitle = R.string.grab_cut_tutorial_title_2
    val secondPageDescription = R.string.grab_cut_tutorial_description_2
    val thirdPageTitle = R.string.grab_cut_tutorial_title_3
    val thirdPageDescription = R.string.grab_cut_tutorial_description_3
    val thirdPageButton = R.string.grab_cut_tutorial_start
}

/** The last page's button colour. */
object TutorialColors {
    val thirdPageBackground = R.color.grab_cut_tutorial_start
}
