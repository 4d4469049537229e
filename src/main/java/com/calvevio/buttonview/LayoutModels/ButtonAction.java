/*
 * Every action a Button can hold: next slide, video and audio play, pause and stop, toggle, flip,
 * radio switching, and links to an app, page or web.
 */
package com.calvevio.buttonview.LayoutModels;

public enum ButtonAction
{
    ButtonActionNextSlide,
    ButtonActionPlayVideo,
    ButtonActionPauseVideo,
    ButtonActionStopVideo,
    ButtonActionToggle,
    ButtonActionFlip,
    ButtonActionRadio,
    ButtonActionRadioOn,
    ButtonActionRadioOff,
    ButtonActionRadioAllOff,
    ButtonActionLinkApp,
    ButtonActionLinkPage,
    ButtonActionLinkWeb,
    ButtonActionPlayAudio,
    ButtonActionPauseAudio,
    ButtonActionStopAudio;
}
