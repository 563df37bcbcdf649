/*
 * Builds a text-entry screen: an app bar with back and done actions, optional guidance text, an
 * Android EditText hosted through AndroidView with a live character counter above it, and an
 * optional suggestion list below. Typed text flows from the EditText's TextWatcher through
 * ScrollContent's onTextChanged into SimpleEditTextScreen's text state and then to the caller's
 * callback. Both the done button and an Enter key release send the current text to onDoneClick,
 * but both are blocked while suggestions is non-null and non-empty. The keyboard is requested when
 * the EditText is created and hidden on Enter and whenever the lifecycle pauses.
 */
package com.linecorp.caldanor.compose.ui.screen

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.linecorp.caldanor.model.InputConfig
import app.extension.computeEastAsianWidth as fullWidthLength
import app.extension.containsSurrogates as isFilteredInput
import app.imageutil.hideKeyboard
import app.imageutil.showKeyboard
import app.theme.ButtonColors
import app.theme.PaletteColors.backgroundSecondary as GuidanceBackgroundColor
import app.theme.PaletteColors.textPrimary as CountTextColor
import app.theme.PaletteColors.textSecondary as MaxCountTextColor
import app.theme.PaletteColors.textSecondary as SeparatorTextColor
import app.theme.TextStyles
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.MultiErrorText
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList
import resource.R

/**
 * 단일 문자열을 입력받을때 사용하는 기본 문자열 입력 UI
 * @param inputConfig 기본 문자열 입력에 필요한 기본적인 설정
 * @param suggestions 추천 문자열 리스트
 * @param onBackClick 백버튼 클릭
 * @param onTextChanged 입력중 발생하는 이벤트 전달
 * @param onDoneClick 입력완료 버튼 클릭
 * */
@Composable
fun SimpleEditTextScreen(
    inputConfig: InputConfig,
    onBackClick: () -> Unit,
    onDoneClick: (String) -> Unit,
    suggestions: ImmutableList<String>?,
    onTextChanged: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Mirrors the latest text reported by ScrollContent, so pressing done without typing sends
    // initialText unchanged.
    var text by remember { mutableStateOf(inputConfig.initialText) }

    Column(modifier = modifier.fillMaxSize().background(Color.White)) {
        // The done button is enabled only when suggestions is null or empty: for null,
        // isNotEmpty() is never called and the expression is null, for an empty list it is false,
        // and neither equals true.
        LcsAppBar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = Color.White,
            elevation = 1.dp,
            windowInsets = AppBarDefaults.topAppBarWindowInsets,
            navigationIcon = {
                LcsAppBarBackButton(onClick = onBackClick)
            },
            title = {
                Text(
                    text = inputConfig.title,
                    style = TextStyles.appBarTitle
                )
            },
            actions = {
                Button(
                    onClick = { onDoneClick(text) },
                    enabled = suggestions?.isNotEmpty() != true,
                    colors = ButtonColors.toolbarGreenTextButtonColors()
                ) {
                    Text("入力")
                }
            }
        )
        if (inputConfig.guidanceText.isNotEmpty()) {
            Text(
                inputConfig.guidanceText,
                modifier = Modifier
                    .background(GuidanceBackgroundColor)
                    .padding(16.dp)
                    .fillMaxWidth(),
                style = TextStyles.gray94Text11
            )
        }

        // weight(1f, fill = false) lets the edit area grow up to the remaining column height but
        // no taller than its content, so the suggestion list below it keeps its place; the
        // keyboard done path repeats the same suggestions check as the button.
        ScrollContent(
            config = inputConfig,
            onTextChanged = {
                text = it
                onTextChanged.invoke(it)
            },
            modifier = Modifier
                .weight(1f, fill = false),
            onDoneClick = { if (suggestions.isNullOrEmpty()) onDoneClick.invoke(it) }
        )

        // 키워드 리스트
        suggestions?.let { suggestion ->
            MultiErrorText(
                errorList = suggestion.toPersistentList(),
                modifier = Modifier.padding(start = 24.dp, top = 12.dp, end = 24.dp).imePadding()
            )
        }
    }
}

/**
 * Hosts a ScrollView with a counter row above an EditText, reports each edit through
 * onTextChanged, and hides the keyboard when the lifecycle owner pauses.
 */
@Composable
private fun ScrollContent(
    config: InputConfig,
    onTextChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    onDoneClick: (String) -> Unit = {}
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Assigned by the factory once the EditText exists; while it is still null, the pause observer
    // does nothing.
    var editText: EditText? = remember { null }
    // Starts from the UTF-16 length of initialText; afterTextChanged later replaces it with a
    // code-point or width-based count.
    var count by remember { mutableStateOf(config.initialText.length) }
    // The key listener is built once, so it reads the latest onDoneClick, which follows suggestions.
    val currentOnDoneClick by rememberUpdatedState(onDoneClick)

    // The factory runs once when the view is first created, so every listener built inside it
    // keeps the values it captured, apart from the state objects it reads.
    AndroidView(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 19.dp),
        factory = { context ->
            ScrollView(context).apply {
                val scrollView = this
                clipToOutline = true

                // ScrollView accepts a single direct child, so the counter and the EditText share
                // this vertical LinearLayout, with the counter added first so it sits on top.
                val linearLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                }
                // 글자수 제한 표시
                linearLayout.addView(
                    ComposeView(context).apply {
                        id = R.id.sticon_group_title_edit_text_wrapper
                        // count is read inside this content, so the nested composition redraws the
                        // counter each time afterTextChanged writes the state.
                        setContent {
                            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                            CountingCharacterText(
                                count = count,
                                maxCharacter = config.maxCharacter,
                                modifier = Modifier.padding(top = 16.dp)
                            )
                        }
                    }
                )

                val editTextView = EditText(ContextThemeWrapper(context, R.style.sticon_group_title_edit_text))
                    .apply {
                        id = R.id.sticon_group_title_edit_text
                        layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        background = null
                        editText = this
                        hint = config.hintText
                        // setText runs before the watcher and filter are attached, so the initial
                        // text does not pass through the filter or reach onTextChanged.
                        setText(config.initialText)
                        addTextChangedListener(
                            object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                    // 텍스트 변경 전 처리 -> 필요없음
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                    // 텍스트 변경 중 처리 -> 필요없음
                                }

                                override fun afterTextChanged(s: Editable?) {
                                    // 텍스트 변경 후 처리
                                    count = s.toString().run {
                                        // With checkFullWidth the count comes from
                                        // fullWidthLength; otherwise code points are counted, so
                                        // "a😀" (UTF-16 length 3) counts as 2.
                                        if (config.checkFullWidth) {
                                            this.fullWidthLength()
                                        } else {
                                            this.codePointCount(0, this.length)
                                        }
                                    }
                                    // Called after count is updated, so the parent's text state
                                    // and the caller both receive the whole current string on
                                    // every edit.
                                    onTextChanged(s.toString())
                                }
                            }
                        )
                        // Assigning filters replaces any filters already on the view. When the
                        // inserted chunk satisfies isFilteredInput, the whole chunk is replaced
                        // with an empty string and nothing is inserted; otherwise source is kept
                        // as it is. maxCharacter is used only for display, and no filter here
                        // stops input beyond it.
                        filters = arrayOf(
                            InputFilter { source, _start, _end, _dest, _dstart, _dend ->
                                if (source.toString().isFilteredInput()) "" else source
                            }
                        )

                        // 키를 뗄 때 엔터가 눌리면 입력완료 처리
                        setOnKeyListener { _, keyCode, event ->
                            if (event.action != KeyEvent.ACTION_DOWN) {
                                // Only non-down events reach this branch. Enter sends the current
                                // text through currentOnDoneClick, hides the keyboard and returns
                                // true to consume the event, while other keys return false so
                                // normal typing continues.
                                when (keyCode) {
                                    KeyEvent.KEYCODE_ENTER -> {
                                        currentOnDoneClick(this.text.toString())
                                        hideKeyboard(context, this)
                                        true
                                    }

                                    else -> {
                                        false
                                    }
                                }
                            } else {
                                false
                            }
                        }

                        // An inputType of 0 leaves the input type that the themed style gave the
                        // EditText.
                        if (config.inputType != 0) inputType = config.inputType
                    }

                // Requests the keyboard for the new EditText before it is added to the layout.
                showKeyboard(context, editTextView)
                linearLayout.addView(editTextView)
                scrollView.addView(linearLayout)
            }
        }
    )

    // lifecycleOwner 에서 이벤트 처리
    DisposableEffect(lifecycleOwner) {
        // Hides the keyboard on ON_PAUSE; other lifecycle events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> editText?.let { hideKeyboard(context, it) }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner changes and the effect
        // restarts, keeps a single observer registered.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

/**
 * Shows a counter row as count, a slash and maxCharacter, such as 5 / 20, all at 11sp, with the
 * count in the primary text color and the slash and maximum in the secondary color.
 */
@Composable
private fun CountingCharacterText(
    count: Int,
    maxCharacter: Int,
    modifier: Modifier = Modifier
) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = count.toString(),
            fontSize = 11.sp,
            color = CountTextColor
        )
        Text(
            modifier = Modifier.padding(horizontal = 4.dp),
            text = "/",
            fontSize = 11.sp,
            color = SeparatorTextColor
        )
        Text(
            text = maxCharacter.toString(),
            fontSize = 11.sp,
            color = MaxCountTextColor
        )
    }
}
