// Glue between the rrweb recorder (the build puts rrweb's bundle before this file, which defines
// window.rrweb) and the library's WebView channel (WebViewMessageChannel):
// - the library evaluates the whole script in the page and activates the channel when the result
//   is exactly true; it may evaluate it again in the same page after a reset;
// - it then posts "activate_recording_channel:<token>" to the page with one message port, the
//   token being the one the library wrote into this script;
// - every rrweb event goes back through that port as JSON text ({type, data, timestamp}), which
//   WebMessageBridge hands on as a string to be read as an EmbeddedEvent.
// The leading semicolon ends the bundle's last statement, which has none.
;(function () {
  // Kept on the window so a second evaluation in the same page reuses the running recorder.
  var state = window.__ampReplay || (window.__ampReplay = { record: window.rrweb.record });
  state.token = "__AMP_HANDSHAKE_TOKEN__";
  if (!state.listening) {
    state.listening = true;
    window.addEventListener("message", function (event) {
      if (event.data !== "activate_recording_channel:" + state.token || !event.ports || !event.ports[0]) {
        return;
      }
      state.port = event.ports[0];
      if (state.stop) {
        // Already recording: the new channel starts with a full snapshot.
        state.record.takeFullSnapshot();
      } else {
        state.stop = state.record({
          emit: function (e) {
            state.port.postMessage(JSON.stringify(e));
          }
        });
      }
    });
  }
  return true;
})();
