package zenretia.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.component.LdsButtonDefaults
import zenretia.R

/**
 * Composable lambdas used by the ZenreTia guideline bottom sheet content.
 * EdgeAI가이드 바텀시트 콘텐츠를 위한 Composable 람다 모음입니다.
 */
object ZenreTiaGuidelineComposables {

    /**
     * Content of the green button.
     * 초록색 버튼 콘텐츠 컴포저블 람다입니다.
     */
    private val greenButtonContentLambda: @Composable RowScope.() -> Unit = {
        LdsButtonDefaults.buttonText(stringResource(R.string.zenretia_guideline_button))
    }

    /**
     * Content of the "Show Guideline" button.
     * show guideline 버튼 컴포저블 람다입니다.
     */
    private val showGuidelineButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Show Guideline")
    }

    /**
     * Sheet content of the modal bottom sheet layout.
     * Modal bottom sheet layout 콘텐츠 컴포저블 람다입니다.
     */
    private val modalBottomSheetContentLambda: @Composable ColumnScope.() -> Unit = {
        ZenreTiaGuidelineBottomSheetContent({})
    }

    /**
     * Gets the green button content composable lambda.
     * 초록색 버튼 콘텐츠 컴포저블 람다를 가져옵니다.
     */
    val greenButtonContent: @Composable RowScope.() -> Unit
        get() = greenButtonContentLambda
}
